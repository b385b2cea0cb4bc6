package com.SolsaNia.model;

/**
 * A chat group kept by DBHelper: owner uid, name, icon and room code.
 */
public class Group {
	/**
	 * A plain holder: no field is checked or required.
	 */
	private int uid;
	private String name;
	private String icon;
	private String code;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
