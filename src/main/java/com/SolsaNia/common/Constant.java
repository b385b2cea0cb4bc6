package com.SolsaNia.common;

public class Constant {
	/**
	 * The app id registered with WeChat (open platform), used for sharing and paying.
	 */
	public static final String WXAPPID = "wx0a1b2c3d4e5f6a7b";
	/**
	 * Pages shown after a WeChat payment succeeds or fails; the paystudio link sets them.
	 */
	public static String PAYSUCURL;
	/**
	 * Null until the paystudio link assigns it.
	 */
	public static String PAYFAILURL;
}
