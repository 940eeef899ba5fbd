/*
 * Checked exception whose message is always the fixed text set in its constructor.
 */
package com.pt.gamesdk.exception;

/**
 * 输入参数有误或SDK未初始化
 */
public class InputParamErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	public InputParamErrorException() {
		super("PTSDK 未初始化或输入参数为空");
	}
}
