/*
 * Integer codes copied into each JsonResult's type so the reply handler can tell which request a
 * message answers; the 17 values, 0 through 16, are all distinct.
 */
package com.bravitor.account.net;

public final class MessageType {
	/**
	 * Shared by plain, channel and one-key login replies in LoginServiceProxy; their caller tags
	 * differ.
	 */
	public static final int LOGIN = 0x0;
	public static final int REGIST = 0x01;
	public static final int RETRIEVE = 0x02;
	public static final int GETCODE = 0x03;
	public static final int QUICK_REGIST = 0x04;
	public static final int RETRIEVE_GETCODE = 0x05;
	public static final int BIND_GAME_USERID = 0x06;
	public static final int DEVICE_ACTIVE = 0x07;
	public static final int REQUEST_ADV_INFO = 0x08;
	public static final int REALNAME = 0x09;
	public static final int VERIFICATION = 10;
	public static final int TELRIGIST = 11;
	public static final int SHARE = 12;
	public static final int ANNOUNCEMENT = 13;
	public static final int ONEKEYTOKEN = 14;
	public static final int ONEKEYLOGIN = 15;
	public static final int COUPON = 16;
}
