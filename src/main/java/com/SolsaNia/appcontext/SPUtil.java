/*
 * Stores and reads app settings as key-value pairs in one private SharedPreferences file named by
 * APP_NAME, through setter and getter pairs on a shared instance. Every setter opens an editor,
 * puts one value and calls commit, which writes before returning. Every getter reads one key with
 * a default of 0 for ints or an empty string for strings. A getter and its setter see the same
 * data only because they repeat the same key string and file name. A never-set key cannot be told
 * apart from a stored 0 or empty string.
 */
package com.SolsaNia.appcontext;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
	/**
	 * The class has no instance fields, so every call behaves the same through this instance or
	 * any other.
	 */
	public static final SPUtil instance = new SPUtil();
	/**
	 * Read on every call to pick the preferences file, so changing it at runtime makes later reads
	 * and writes use a different file and earlier values seem to vanish.
	 */
	public static String APP_NAME = "YINGJIA";

	public void setUid(Context context, int uid) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("UID", uid);
		// commit writes synchronously and returns whether it succeeded; that result is not used
		// here.
		editor.commit();
	}

	public int getUid(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		// Returns 0 both when no UID was ever saved and when 0 was saved. SharedPreferences throws
		// ClassCastException if the key holds a value that is not an int.
		return settings.getInt("UID", 0);
	}

	public void setapp(Context context, int app) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("APP", app);
		editor.commit();
	}

	public int getapp(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		return settings.getInt("APP", 0);
	}

	/**
	 * No getter follows here; getIsmore further down must use the same "ISMORE" key to read this
	 * value back.
	 */
	public void setIsmore(Context context, int ismore) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("ISMORE", ismore);
		editor.commit();
	}

	public void setBendi(Context context, int bendi) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Keys are case-sensitive, so the mixed-case "BenDi", "Call" and "PlayMedia" must be
		// spelled exactly the same in their getters or those getters return the default 0.
		editor.putInt("BenDi", bendi);
		editor.commit();
	}

	public void setCall(Context context, int call) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Call", call);
		editor.commit();
	}

	public void setPlayMedia(Context context, int playMedia) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("PlayMedia", playMedia);
		editor.commit();
	}

	public int getCall(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		return settings.getInt("Call", 0);
	}

	public int getPlayMedia(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		return settings.getInt("PlayMedia", 0);
	}

	public int getBendi(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		return settings.getInt("BenDi", 0);
	}

	public int getIsmore(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		return settings.getInt("ISMORE", 0);
	}

	public void setTid(Context context, int tid) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("TID", tid);
		editor.commit();
	}

	public int getTid(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		return settings.getInt("TID", 0);
	}

	public void setGid(Context context, int gid) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("GID", gid);
		editor.commit();
	}

	public int getGid(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		return settings.getInt("GID", 0);
	}

	public void setVoice(Context context, int voice) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("VOICE", voice);
		editor.commit();
	}

	public int getVoice(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		return settings.getInt("VOICE", 0);
	}

	public void setSock(Context context, int sock) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("SOCK", sock);
		editor.commit();
	}

	public int getSock(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		return settings.getInt("SOCK", 0);
	}

	/**
	 * String setters store whatever is passed; putString with null removes the key, so the getter
	 * then falls back to the empty string.
	 */
	public void setUname(Context context, String uname) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("UNAME", uname);
		editor.commit();
	}

	/**
	 * Returns "" when no face URL was saved, so callers get an empty string rather than null.
	 */
	public String getFaceUrl(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		return settings.getString("FACEURL", "");

	}

	public void setFaceUrl(Context context, String faceUrl) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("FACEURL", faceUrl);
		editor.commit();
	}

	public String getUname(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		return settings.getString("UNAME", "");

	}

	public void setTname(Context context, String tname) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("TNAME", tname);
		editor.commit();
	}

	public String getTname(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		return settings.getString("TNAME", "");

	}

	/**
	 * "PLAY" holds a string, while setPlayMedia uses a separate int key "PlayMedia", so the two
	 * never overwrite each other.
	 */
	public void setPlay(Context context, String play) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("PLAY", play);
		editor.commit();
	}

	public String getPlay(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		return settings.getString("PLAY", "");

	}

	public void setChannelId(Context context, String channelId) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("CHANNELID", channelId);
		editor.commit();
	}

	public String getChannelId(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		return settings.getString("CHANNELID", "");

	}

	public void setPhone(Context context, String phone) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("PHONE", phone);
		editor.commit();
	}

	public String getPhone(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		return settings.getString("PHONE", "");

	}

	public void setTicksign(Context context, String ticksign) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("TICKSIGN", ticksign);
		editor.commit();
	}

	public String getTicksign(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		return settings.getString("TICKSIGN", "");

	}

	public void setVictorycode(Context context, String victorycode) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("VICTORYCODE", victorycode);
		editor.commit();
	}

	public String getVictorycode(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		return settings.getString("VICTORYCODE", "");

	}

	/**
	 * getlogin returns 0 until a code is saved here, so 0 also stands for the state before any
	 * setlogin call.
	 */
	public void setlogin(Context context, int code) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("LOGIN", code);
		editor.commit();
	}

	public int getlogin(Context context) {
		SharedPreferences settings = context.getSharedPreferences(APP_NAME,
				Context.MODE_PRIVATE);
		return settings.getInt("LOGIN", 0);
	}
}
