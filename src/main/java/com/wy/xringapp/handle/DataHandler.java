/*
 * Reads and writes the user's login, membership, privacy-consent and search-history state in the
 * shared preferences held by Constant, and fills the library tab names. Each setter puts its
 * values and commits at once through Constant.editor, so Constant.sharedPreferences and
 * Constant.editor must be set before any call. saveLoginInfo also mirrors non-IMEI users into
 * ACache and UserManager, while exitLogin resets the preferences and calls UserManager.clearUser.
 */
package com.wy.xringapp.handle;

import com.google.gson.Gson;
import com.wy.xringapp.model.BillboardInfo;
import com.wy.xringapp.model.UserInfo;
import com.wy.xringapp.tools.ACache;
import com.wy.xringapp.tools.UserManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * 本地保存的数据（Constant.sharedPreferences）。登录类型 "4"（IMEI 登录）即未登录状态。
 */
public class DataHandler {

    // ===========================登录===================================

    public static void saveLoginInfo(UserInfo userInfo) {
        // Every field is put before a single commit, so the stored login is written in one step.
        Constant.editor.putBoolean("save_login", true);
        Constant.editor.putString("user_id", userInfo.getId());
        Constant.editor.putString("user_phone", userInfo.getUserPhone());
        Constant.editor.putString("user_login_type", userInfo.getUserLoginType());
        Constant.editor.putString("nick_name", userInfo.getNickName());
        Constant.editor.putString("icon_url", userInfo.getIconUrl());
        Constant.editor.putString("user_level", userInfo.getUserLevel());
        Constant.editor.putString("vrbt_level", userInfo.getVrbtLevel());
        Constant.editor.commit();
        // 手机号登录的用户交给 UserManager（它从 ACache 的 "User" 读取）
        if (!"4".equals(userInfo.getUserLoginType())) {
            // A null login type also passes this test, since only the exact string "4" is skipped.
            ACache aCache = ACache.get(Constant.context);
            // Stored as Gson JSON under "User", with the id repeated under "userId".
            aCache.put("User", new Gson().toJson(userInfo));
            aCache.put("userId", userInfo.getId());
            UserManager.getInstance().setUserInfo(userInfo);
        }
    }

    public static boolean isSaveLogin() {
        // Stays false until saveLoginInfo runs, and again after exitLogin removes the key.
        return Constant.sharedPreferences.getBoolean("save_login", false);
    }

    public static void setLogin() {
        // A separate flag from "save_login"; exitLogin removes both.
        Constant.editor.putBoolean("is_login", true);
        Constant.editor.commit();
    }

    public static boolean checkLogin() {
        return Constant.sharedPreferences.getBoolean("is_login", false);
    }

    /**
     * 退出登录：回到未登录状态（登录类型 "4"），下次启动重新 IMEI 登录
     */
    public static void exitLogin() {
        // Identity keys are removed, while login type and both levels are written back as "4" and
        // "0", the same values their getters return as defaults.
        Constant.editor.remove("save_login");
        Constant.editor.remove("is_login");
        Constant.editor.remove("user_id");
        Constant.editor.remove("user_phone");
        Constant.editor.remove("nick_name");
        Constant.editor.remove("icon_url");
        Constant.editor.remove("crbt_name");
        Constant.editor.putString("user_login_type", "4");
        Constant.editor.putString("user_level", "0");
        Constant.editor.putString("vrbt_level", "0");
        Constant.editor.commit();
        // Runs after the commit, so the preferences are already reset when UserManager clears its
        // user.
        UserManager.clearUser();
    }

    public static String getUserId() {
        return Constant.sharedPreferences.getString("user_id", "");
    }

    public static String getUserPhone() {
        return Constant.sharedPreferences.getString("user_phone", "");
    }

    public static String getUserLoginType() {
        // Defaults to "4", so a fresh install reads as not logged in.
        return Constant.sharedPreferences.getString("user_login_type", "4");
    }

    public static String getNickName() {
        return Constant.sharedPreferences.getString("nick_name", "");
    }

    public static String getIconUrl() {
        return Constant.sharedPreferences.getString("icon_url", "");
    }

    // ===========================会员===================================

    public static String getUserLevel() {
        // The level is kept as a string, "0" when never set.
        return Constant.sharedPreferences.getString("user_level", "0");
    }

    public static void setUserLevel(String level) {
        Constant.editor.putString("user_level", level);
        Constant.editor.commit();
    }

    public static String getVrbtLevel() {
        return Constant.sharedPreferences.getString("vrbt_level", "0");
    }

    public static void setVrbtLevel(String level) {
        Constant.editor.putString("vrbt_level", level);
        Constant.editor.commit();
    }

    public static String getCrbtName() {
        return Constant.sharedPreferences.getString("crbt_name", "");
    }

    public static void setCrbtName(String name) {
        Constant.editor.putString("crbt_name", name);
        Constant.editor.commit();
    }

    // ===========================隐私政策===================================

    /**
     * true once the privacy prompt has been agreed to.
     */
    public static boolean getFirstOpen() {
        // False on a fresh install; only setFirstOpen stores true, and exitLogin leaves it in
        // place.
        return Constant.sharedPreferences.getBoolean("first_open", false);
    }

    public static void setFirstOpen() {
        Constant.editor.putBoolean("first_open", true);
        Constant.editor.commit();
    }

    // ===========================搜索历史===================================

    public static JSONArray getSearch() {
        try {
            // A missing key reads as "[]", and stored text that fails to parse yields an empty
            // array instead of an exception.
            return new JSONArray(Constant.sharedPreferences.getString("search_history", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * 保存到历史的最前面，已有的同名记录移到最前
     */
    public static JSONArray saveSearch(String keyword) {
        // Worked example: history ["b","a","c"] with keyword "a" becomes ["a","b","c"]; a new
        // keyword "d" gives ["d","b","a","c"], and no entry is dropped for length.
        JSONArray old = getSearch();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(keyword);
        for (int i = 0; i < old.length(); i++) {
            String item = old.optString(i);
            if (!keyword.equals(item)) {
                jsonArray.put(item);
            }
        }
        // Persists through the JSONArray overload, which replaces the whole stored history.
        saveSearch(jsonArray);
        return jsonArray;
    }

    public static void saveSearch(JSONArray jsonArray) {
        Constant.editor.putString("search_history", jsonArray.toString());
        Constant.editor.commit();
    }

    // ===========================炫库分类===================================

    /**
     * 炫库顶部的分类名，与 Constant.hotAlbumInfos 一致
     */
    public static void addXLibraryType(List<String> list) {
        // Clearing first means repeated calls yield one name per album, in the order of
        // Constant.hotAlbumInfos; before those are loaded the list ends up empty.
        list.clear();
        for (BillboardInfo billboardInfo : Constant.hotAlbumInfos) {
            list.add(billboardInfo.getName());
        }
    }
}
