/*
 * Classifies a mobile number by carrier from its first three digits and returns a code string from
 * "0" to "3". Each isX method compares that code with one constant.
 */
package com.wy.xringapp.tools;

public class PhoneUtil {
	private static String UNKNOWN = "0";
	private static String CMCC = "1";//中国移动
	private static String UNICOM = "2";//中国联通
	private static String TELECOM = "3";//中国电信

	//判断手机是否是移动手机
	public static boolean isMobile(String phone) {
		// True only for the code "1" from the first list, not for any mobile number.
		boolean isMOBILEPhone = false;
		String operator = getOperator(phone);
		if (operator.equalsIgnoreCase(CMCC)) {
			isMOBILEPhone = true;
		}
		return isMOBILEPhone;
	}

	//判断手机是否是联通手机
	public static boolean isUnicom(String phone) {
		boolean isUnicomPhone = false;
		String operator = getOperator(phone);
		if (operator.equalsIgnoreCase(UNICOM)) {
			isUnicomPhone = true;
		}
		return isUnicomPhone;
	}

	//判断手机是否是电信手机
	public static boolean isTelecom(String phone) {
		boolean isTelecomPhone = false;
		String operator = getOperator(phone);
		if (operator.equalsIgnoreCase(TELECOM)) {
			isTelecomPhone = true;
		}
		return isTelecomPhone;
	}

	/**
	 * 根据号码前三位判断手机号码是移动、联通、还是电信手机
	 *
	 * @param mobile 手机号码
	 */
	public static String getOperator(String mobile) {

		// Needs at least three characters: a shorter string throws
		// StringIndexOutOfBoundsException. For example, "13812345678" gives "138", which is in the
		// first list, so "1" is returned. A number with a country code such as "+86..." yields
		// "+86", which matches no list and returns "0".
		String prefix = mobile.substring(0, 3);

		// 移动通信
		boolean isCmccPrefix = prefix.equals("134") || prefix.equals("135") || prefix.equals("136") || prefix.equals("137")
				|| prefix.equals("138") || prefix.equals("139") || prefix.equals("147") || prefix.equals("150")
				|| prefix.equals("151") || prefix.equals("152") || prefix.equals("157") || prefix.equals("158")
				|| prefix.equals("159") || prefix.equals("178") || prefix.equals("182") || prefix.equals("183")
				|| prefix.equals("184") || prefix.equals("178") || prefix.equals("187") || prefix.equals("188")
				|| prefix.equals("198");

		// 联通
		boolean isUnicomPrefix = prefix.equals("130") || prefix.equals("131") || prefix.equals("132") || prefix.equals("145")
				|| prefix.equals("155") || prefix.equals("156") || prefix.equals("176") || prefix.equals("185")
				|| prefix.equals("186") || prefix.equals("166");

		// 电信通信
		boolean isTelecomPrefix = prefix.equals("133") || prefix.equals("153") || prefix.equals("149") || prefix.equals("181")
				|| prefix.equals("177") || prefix.equals("173") || prefix.equals("199") || prefix.equals("180")
				|| prefix.equals("189");

		// The lists are tested in order (CMCC, then UNICOM, then TELECOM), so a prefix in more
		// than one list resolves to the first; a prefix in none gives UNKNOWN.
		if (isCmccPrefix) {
			return CMCC;
		} else if (isUnicomPrefix) {
			return UNICOM;
		} else if (isTelecomPrefix) {
			return TELECOM;
		} else {
			return UNKNOWN;
		}
	}
}
