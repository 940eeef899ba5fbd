/*
 * Plain data holder for one leaderboard entry, filled field by field by GetCharts from the JSON
 * keys rank, name, role, level and score.
 */
package com.pt.gamesdk.bean;

/**
 * 排行榜中的一名玩家：名次、昵称、角色名、角色等级、游戏积分
 */
public class Charts {
	private int rank;
	private String name;
	private String role;
	private int level;
	private int score;

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
