/*
 * Collects the server hosts, endpoint addresses and local storage folder path used by the app as
 * static strings. Endpoints are built by appending a path to URL_HOST, which already ends with a
 * slash, so each path is written without a leading one. Values are fixed when the class loads.
 * Non-final fields can be reassigned at runtime, while final fields built only from literals are
 * compile-time constants copied into the code that uses them.
 */
package com.SolsaNia.appcontext;

import android.os.Environment;

import java.io.File;

public class URLS {

	private static final String HTTPS = "https://";
	public static final String HTTP = "http://";
	public static final String URL_HOST = "https://api.example/";

	public static final String URL_WEB = "http://web.example/";
	private static final String WEB_URL_API_HOST = "http://web.example/";
	public static final String WEB_ME = "http://web.example/myuserinfo/index";
	public static final String WEB_WORK = "http://web.example/zhuoyue/myWork";
	public static final String WEB_ZHU = "http://web.example/assistant";
	public static final String WEBHOST = "web.example";
	private static final String URL_API_HOST = URL_HOST;
	private static final String URL_SPLITTER = "/";
	public static final String HOST = "api.example";

	public static final String URLHOST = "admin.example";
	/**
	 * Evaluates to "api/", as do appName and downUrl below, since URL_SPLITTER is a single slash.
	 */
	private static final String NORMALURL = "api" + URL_SPLITTER;
	/**
	 * Computed once at class load from the external storage root. It ends with File.separator so a
	 * file name can be appended directly; for example, root "/sdcard" gives "/sdcard/YINGJIA/".
	 */
	public static String FOLDERPATH = Environment.getExternalStorageDirectory()
			.getPath()
			+ File.separator
			+ "YINGJIA"
			+ File.separator;
	public final static String appName = "api" + URL_SPLITTER;
	public final static String downUrl = "api" + URL_SPLITTER;
	public static String APPTYPE = "2";

	public static String WEB_SHANG = "http://manage.example/im/manage";
	/**
	 * Final and built only from constants, so its value is copied into callers at compile time.
	 */
	public final static String GETCODE = URL_HOST + "api/get_phone_code";
	/**
	 * These are plain static fields, so code elsewhere may reassign them and every reader sees the
	 * current value.
	 */
	public static String MATCH = URL_HOST + "api/api/updateDrives";
	public static String NEW = URL_HOST + "api/api/valteDrives";
	public static String GETNUM = URL_HOST + "tool/products";
	public static String GETLIST = URL_HOST + "tool/productList";
	public static String GETIMAGE = URL_HOST + "tool/proinfo";
	public static String GETMESSAGE = URL_HOST + "api/set_user_devtoken";
	public static String GETADDRESSLIST = URL_HOST + "information/list";
	public static String GETDELTE = URL_HOST + "information/del";

	public static String GETPHONE = URL_HOST + "api/importPhone";
	public static String GETMETTSTYLE = URL_HOST + "teammeet/getMeetTempList";
	public static String SETUPMETT = URL_HOST + "teammeet/saveMeet";
	public static String GETMETTLIST = URL_HOST + "teammeet/getList";
	public static String GETMETTINGINFO = URL_HOST + "teammeet/getMeetInfoById";
	public static String AMENDMETTING = URL_HOST + "teammeet/updateMeet";
	public static String GETVALNUM = URL_HOST + "teammeet/valNum";
	public static String GETUSERLOG = URL_HOST + "teammeet/saveUserLog";
	public static String GETMATCHPEOPLE = URL_HOST + "teammeet/getMeetUserList";
	public static String GETMUSIC = URL_HOST + "teammeet/getMeetAudioList";
	public static String SAVEGOOUT = URL_HOST + "teammeet/saveOutUser";
	public static String SAVETHISSPEAK = URL_HOST + "teammeet/opSpeakUser";
	public static String GETGOOUT = URL_HOST + "teammeet/looseMeet";
	public static String GETMETTTARGET = URL_HOST + "teammeet/getMeetJY";
	public static String GETMETTBG = URL_HOST + "teammeet/getMeetBg";
	public static String GETMETTPEOPLE = URL_HOST + "teammeet/getUserList";
	public static String SAVEMETTINGJY = URL_HOST + "teammeet/updateMeetJYAndSend";

	public final static String LOGIN = URL_HOST + "api/user_code_login";
	public final static String GETGROUPS = URL_HOST + "api/user_groups";
	public final static String GETISNOW = URL_HOST + "api/isnow";
	/**
	 * Uses the same path as GETPHONE above, so both names reach one endpoint.
	 */
	public final static String PUTNUMBERS = URL_HOST + "api/importPhone";
	public final static String SENDCHANNELID = URL_HOST + "api/set_user_channelId";

	public final static String GETVERSION= URL_HOST + "api/get_phone_version";
	public final static String GETTOPID= URL_HOST + "api/getTopid";
	public final static String RULIE= URL_HOST + "api/apply_team_info";
	public final static String PUTPHONEINFO= URL_HOST + "api/save_phone_info";
	public static String SAVEMESSAGEIM= URL_HOST + "api/isimsave";
}
