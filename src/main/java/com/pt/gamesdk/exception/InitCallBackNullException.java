/*
 * Checked exception carrying a caller-supplied message, with no extra state.
 */
package com.pt.gamesdk.exception;

/**
 * 初始化参数为空
 */
public class InitCallBackNullException extends Exception {
	private static final long serialVersionUID = 1L;

	public InitCallBackNullException(String msg) {
		super(msg);
	}
}
