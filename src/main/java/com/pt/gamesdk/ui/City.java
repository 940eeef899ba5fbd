package com.pt.gamesdk.ui;

/**
 * 城市：名称与编码
 */
public class City {
	private String name;
	private int code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
