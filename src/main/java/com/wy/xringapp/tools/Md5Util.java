/*
 * Produces uppercase hexadecimal MD5 digests of strings and builds a salted password hash and a
 * sorted-parameter request signature from them. It also makes random 32-character IDs.
 */
package com.wy.xringapp.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * MD5加密算法
 */
public class Md5Util {
    /**
     * MD5加密
     */
    public static String toMd5(String text) {

        // Null or empty input throws, so makePassword also throws for an empty password.
        if (text == null || text.length() == 0) {
            throw new IllegalArgumentException("参数不能为空!");
        }
        StringBuffer buf = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on that charset.
            md.update(text.getBytes());
            byte b[] = md.digest();
            for (int i = 0; i < b.length; i++) {
                // Pads bytes below 0x10 with a leading zero so each byte gives exactly two hex
                // digits: byte 0x0A becomes "0a", and the 16-byte digest becomes 32 characters.
                if ((b[i] & 0xff) < 0x10) {
                    buf.append("0" + Integer.toHexString(0xff & b[i]));
                } else {
                    buf.append(Integer.toHexString(0xff & b[i]));
                }
            }

        } catch (NoSuchAlgorithmException e) {

        }
        // If MD5 is unavailable, the buffer stays empty and "" is returned.
        return buf.toString().toUpperCase();
    }

    /**
     * 加密方式1：数据加密后再进行md5加密
     * @param password 密码
     * @param salt 随机数
     */
    public static String makePassword(String password, String salt) {
        // Hashes the password, appends the salt to the resulting 32-character uppercase hex
        // string, and hashes that.
        return toMd5(toMd5(password)+salt );
    }

    /**
     * 生成随机数
     */
    public static String randomUUID(){
        // A UUID string is 36 characters with four hyphens; removing them leaves 32 uppercase hex
        // characters.
        return UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
    }



    /**
     * Hashes "CMS", then each key and its value in ascending key order, then the secret key. For
     * example, {b=2, a=1} hashes "CMSa1b2" followed by secretKey. Any exception, such as a null
     * params map, is printed and "" is returned.
     */
    public static String sign(Map<String, String> params, String secretKey) {
        try {
            StringBuilder query = new StringBuilder();
            query.append("CMS");
            List<String> sortedNames = new ArrayList<>(params.size());
            sortedNames.addAll(params.keySet());
            Collections.sort(sortedNames);
            for (String name : sortedNames) {
                query.append(name);
                query.append(params.get(name));
            }
            query.append(secretKey);

            return toMd5(query.toString());
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }


}
