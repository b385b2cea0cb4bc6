/*
 * Holds the data of one meeting as ten strings covering style, id, target, agenda, state,
 * target-area style, theme, time, header image and room. The fields are package-private, so
 * classes in the same package can read them directly as well as through the getters and setters.
 * The full constructor sets all ten at once, while the empty one leaves every field null for the
 * setters to fill. toString lists every field by name for logging.
 */
package com.SolsaNia.utils;

public class Metting
{
	String mettingstyle;//会议样式 大图样式  小图样式
	String mettingId;//会议id
	String mettTarget;//会议的目标
	String mettPlan;//会议议程
	String mettingState;//大图、小图样式
	String targetStyle;//目标栏样式
	String mettingTheme;//会议主题
	String mettingTime;//会议的时间
	String mettingImagepath;//会议头图
	String mettingRoom;//会议室
	public String getMettingRoom() {
		return mettingRoom;
	}

	public void setMettingRoom(String mettingRoom) {
		this.mettingRoom = mettingRoom;
	}

	/**
	 * Arguments follow the field order; all ten are Strings, so two swapped arguments still
	 * compile and silently land in the wrong fields.
	 */
	public Metting(String mettingstyle, String mettingId, String mettTarget,
			String mettPlan, String mettingState, String targetStyle,
			String mettingTheme, String mettingTime, String mettingImagepath,
			String mettingRoom) {
		super();
		this.mettingstyle = mettingstyle;
		this.mettingId = mettingId;
		this.mettTarget = mettTarget;
		this.mettPlan = mettPlan;
		this.mettingState = mettingState;
		this.targetStyle = targetStyle;
		this.mettingTheme = mettingTheme;
		this.mettingTime = mettingTime;
		this.mettingImagepath = mettingImagepath;
		this.mettingRoom = mettingRoom;
	}

	public String getMettingImagepath() {
		return mettingImagepath;
	}

	public void setMettingImagepath(String mettingImagepath) {
		this.mettingImagepath = mettingImagepath;
	}

	public String getMettingState() {
		return mettingState;
	}

	public void setMettingState(String mettingState) {
		this.mettingState = mettingState;
	}
	

	public String getTargetStyle() {
		return targetStyle;
	}

	public void setTargetStyle(String targetStyle) {
		this.targetStyle = targetStyle;
	}

	public String getMettingTheme() {
		return mettingTheme;
	}

	public void setMettingTheme(String mettingTheme) {
		this.mettingTheme = mettingTheme;
	}

	public String getMettingTime() {
		return mettingTime;
	}

	public void setMettingTime(String mettingTime) {
		this.mettingTime = mettingTime;
	}

	public String getMettTarget() {
		return mettTarget;
	}

	public void setMettTarget(String mettTarget) {
		this.mettTarget = mettTarget;
	}

	public String getMettPlan() {
		return mettPlan;
	}

	public void setMettPlan(String mettPlan) {
		this.mettPlan = mettPlan;
	}

	/**
	 * Leaves all ten fields null until the setters are called.
	 */
	public Metting() {
		super();
	}

	
	public String getMettingstyle() {
		return mettingstyle;
	}

	public void setMettingstyle(String mettingstyle) {
		this.mettingstyle = mettingstyle;
	}

	public String getMettingId() {
		return mettingId;
	}

	

	public void setMettingId(String mettingId) {
		this.mettingId = mettingId;
	}

	

	@Override
	public String toString() {
		// String concatenation prints each null field as the text "null".
		return "Metting [mettingstyle=" + mettingstyle + ", mettingId="
				+ mettingId + ", mettTarget=" + mettTarget + ", mettPlan="
				+ mettPlan + ", mettingState=" + mettingState
				+ ", targetStyle=" + targetStyle + ", mettingTheme="
				+ mettingTheme + ", mettingTime=" + mettingTime
				+ ", mettingImagepath=" + mettingImagepath + ", mettingRoom="
				+ mettingRoom + "]";
	}



		
	

}
