/*
 * Mutable bean for one game character: user id, login time as a string, role name, and integer
 * level, server id, consumption, balance and game score. It has only getters and setters with no
 * checks, so unset int fields read as 0 and unset strings as null.
 */
package com.pt.gamesdk.bean;

/**
 * 游戏角色信息，由游戏填写后上传
 */
public class GameUserInfo {
	private String uid;
	private String loginTime;
	private String gameRole;
	private int roleLevel;
	private int serverId;
	private int consumption;
	private int balance;
	private int gamescore;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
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

	public int getConsumption() {
		return consumption;
	}

	public void setConsumption(int consumption) {
		this.consumption = consumption;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public int getGamescore() {
		return gamescore;
	}

	public void setGamescore(int gamescore) {
		this.gamescore = gamescore;
	}
}
