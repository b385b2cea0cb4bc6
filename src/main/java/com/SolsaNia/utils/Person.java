/*
 * Plain bean for one meeting member, read and written only through getters and setters.
 */
package com.SolsaNia.utils;

/**
 * A meeting member: id, name, avatar path, mic status, the late / leave / go-out marks and the
 * first letter its lists sort by.
 */
public class Person {
	private int id;
	private String name;
	private String path;
	/**
	 * status is free text, not an enum.
	 */
	private String status;
	/**
	 * late, leave and goout are ints that stay 0 until set.
	 */
	private int late;
	private int leave;
	private int goout;
	/**
	 * namefrist is stored as given; nothing here derives it from name.
	 */
	private String namefrist;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getLate() {
		return late;
	}

	public void setLate(int late) {
		this.late = late;
	}

	public int getLeave() {
		return leave;
	}

	public void setLeave(int leave) {
		this.leave = leave;
	}

	public int getGoout() {
		return goout;
	}

	public void setGoout(int goout) {
		this.goout = goout;
	}

	public String getNamefrist() {
		return namefrist;
	}

	public void setNamefrist(String namefrist) {
		this.namefrist = namefrist;
	}
}
