/*
 * Static helpers for common small jobs. They check strings, lists and maps for null or empty,
 * build random strings, and build a short video's local file path. They also turn a month number
 * into an English abbreviation, mask phone numbers, strip whitespace and format seconds as minutes
 * and seconds.
 */
package com.wy.xringapp.tools;

import com.wy.xringapp.model.ShortVideoInfo;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class ValueUtil {

    /**
     * Returns true if any argument is null or empty; with no arguments it returns false.
     */
    public static boolean StringsEmpty(String... s) {
        for (String string : s) {
            if (StringEmpty(string)) {
                return true;
            }
        }
        return false;
    }

    public static boolean StringEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean ListEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static boolean MapEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    public static boolean IntegersNull(Integer... integers) {
        // Only the array reference is checked, so IntegersNull(1, null) is false.
        return integers == null;
    }

    /**
     * 获得随机字符串
     */
    private static String randomLetter(int length) {
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(str.length());
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Draws each character from 62 letters and digits, for example length 4 could give "aZ3k";
     * length 0 gives "".
     */
    public static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(str.length());
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 获得随机数字
     */
    private static String randomNumber(int length) {
        String digits = "0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(digits.length());
            sb.append(digits.charAt(number));
        }
        return sb.toString();
    }

    public static String getVideo_path(ShortVideoInfo shortVideoInfo) {
        // For example, a video named "clip" maps to cmMusic/cache/clip.mp4 under the sdcard root.
        return UserDir.ringCachePath + "/" + shortVideoInfo.getName() + ".mp4";
    }

    public static String getEnglishMonth(String month) {
        String text = "";
        // Non-numeric input throws NumberFormatException. Numbers outside 1 to 12 return an empty
        // string, and "05" parses to 5.
        switch (Integer.parseInt(month)) {
            case 1:
                text = "Jan. ";
                break;
            case 2:
                text = "Feb. ";
                break;
            case 3:
                text = "Mar. ";
                break;
            case 4:
                text = "Apr. ";
                break;
            case 5:
                text = "May.";
                break;
            case 6:
                text = "Jun. ";
                break;
            case 7:
                text = "Jul. ";
                break;
            case 8:
                text = "Aug. ";
                break;
            case 9:
                text = "Sep. ";
                break;
            case 10:
                text = "Oct. ";
                break;
            case 11:
                text = "Nov. ";
                break;
            case 12:
                text = "Dec. ";
                break;
        }
        return text;
    }

    public static String formatPhoneNumber(String pNum) {
        // Keeps the first three characters and everything from index 7, for example "13812345678"
        // becomes "138****5678". Input shorter than 7 characters throws.
        return (pNum.substring(0, 3) + "****" + pNum.substring(7,
                pNum.length()));
    }

    public static String clearEmpty(String str) {
        if (StringEmpty(str))
            return "";
        // The pattern matches any run of whitespace, including empty runs, so all whitespace is
        // removed, for example "a b\tc" becomes "abc".
        return str.replaceAll("\\s*", "");
    }

    public static String formatTime(long second) {
        long minute = second / 60;
        long temp = second % 60;
        // Both parts are padded to two digits, but minutes are not capped. For example, 125 gives
        // "02:05" and 6000 gives "100:00".
        return (minute < 10 ? "0" + minute : minute) + (":")
                + (temp < 10 ? "0" + temp : temp);
    }
}
