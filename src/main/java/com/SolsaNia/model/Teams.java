/*
 * Plain bean for one team row: a user id, a team id, the team's name and a work URL, read and
 * written only through getters and setters.
 */
package com.SolsaNia.model;

/**
 * One of a user's teams as DBHelper stores it.
 */
public class Teams {
	/**
	 * Both ids stay 0 until set.
	 */
	private int uid;
	private int tid;
	private String tname;
	private String workurl;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getWorkurl() {
		return workurl;
	}

	public void setWorkurl(String workurl) {
		this.workurl = workurl;
	}
}
