/*
 * Plain bean for one contact, read and written only through getters and setters; no field has a
 * default beyond the language's own.
 */
package com.SolsaNia.utils;

/**
 * One contact of the contacts list: id, score, name, time, picture, phone and change count.
 */
public class Friends {
	/**
	 * The id is kept as a String, unlike the int ids of Person and Teams.
	 */
	private String id;
	/**
	 * number and style are ints that stay 0 until set.
	 */
	private int number;
	private String name;
	private String time;
	/**
	 * path holds the picture; setting it only stores the string.
	 */
	private String path;
	private String phone;
	private int style;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}
}
