/*
 * Mutable bean for one payment request: the amount kept as a string, role name, integer role level
 * and server id, extra info, subject and body texts, and the order id. It has only accessors with
 * no validation, so unset strings read as null and unset ints as 0.
 */
package com.pt.gamesdk.bean;

/**
 * 支付信息，由游戏填写后传给 showPayWindow
 */
public class PaymentInfo {
	private String amount;
	private String gameRole;
	private int roleLevel;
	private int serverId;
	private String extraInfo;
	private String paySubjectInfo;
	private String payBodyInfo;
	private String orderId;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getGameRole() {
		return gameRole;
	}

	public void setGameRole(String gameRole) {
		this.gameRole = gameRole;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getPaySubjectInfo() {
		return paySubjectInfo;
	}

	public void setPaySubjectInfo(String paySubjectInfo) {
		this.paySubjectInfo = paySubjectInfo;
	}

	public String getPayBodyInfo() {
		return payBodyInfo;
	}

	public void setPayBodyInfo(String payBodyInfo) {
		this.payBodyInfo = payBodyInfo;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
