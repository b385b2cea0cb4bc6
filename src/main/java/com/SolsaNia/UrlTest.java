/*
 * Prints the query part of a hard-coded URL, starting at the first "?"; e.g. "a?b=1?c" prints
 * "?b=1?c". A URL without "?" makes substring throw.
 */
package com.SolsaNia;

public class UrlTest {
	public static void test(String url){
		String s = url.substring(url.indexOf("?"), url.length());
		System.out.println(s);
	}
	public static void main(String[] args){
		String url = "http://video.example/pseudo/paystudio?prepayid=PREPAY_ID_PLACEHOLDER&sign=SIGN_PLACEHOLDER&partnerid=PARTNER_ID_PLACEHOLDER&noncestr=1501583397263&timestamp=1501583397&pack=Sign=WXPay&successpayurl=http://video.example/pay/paysuccess?buid=11&failpayurl=http://video.example/pay/prompt?type=1&buid=11";
		test(url);
	}
}
