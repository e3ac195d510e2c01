/*
 * Holds the logged-in user as a lazily created singleton. It loads UserInfo from the JSON cached
 * under the key "User" on first use. The static getters prefer the in-memory user, and when there
 * is no user or a field is empty they fall back to DataHandler. setUserInfo also updates
 * MyApplication.phoneOperateType from the user's phone number.
 */
package com.wy.xringapp.tools;

import com.google.gson.Gson;
import com.wy.xringapp.MyApplication;
import com.wy.xringapp.handle.DataHandler;
import com.wy.xringapp.model.UserInfo;

public class UserManager {
	private UserInfo userInfo;
	public static final String TAG = "UserManager";
	private static UserManager instance;

	private UserManager() {
	}

	public static synchronized UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	public UserInfo getUserInfo() {
		// While nothing is cached, every call reads the cache again.
		if (userInfo == null) {
			getUserByACache();
		}
		return userInfo;
	}

	public void getUserByACache() {
		ACache aCache = ACache.get(MyApplication.getContext());
		String userJson = aCache.getAsString("User");
		if (userJson != null) {
			Gson gson = new Gson();
			UserInfo cachedInfo = gson.fromJson(userJson, UserInfo.class);
			if (cachedInfo != null)
				setUserInfo(cachedInfo);
		}

	}

	public void setUserInfo(UserInfo userInfo) {
		// The carrier type is only refreshed when a phone number is present, so it keeps its
		// previous value otherwise.
		if (!ValueUtil.StringEmpty(userInfo.getUserPhone())) {
			MyApplication.phoneOperateType = PhoneUtil.getOperator(
					userInfo.getUserPhone());
		}
		this.userInfo = userInfo;
	}

	public void clearUserInfo() {
		userInfo = null;
	}

	public static UserInfo getUser() {
		return getInstance().getUserInfo();
	}

	public static String getUserId() {
		String userId = "";
		if (getInstance().getUserInfo() != null) {
			userId = getInstance().getUserInfo().getId();
		}
		// An empty id on the cached user also triggers the DataHandler fallback.
		if (userId == null || userId.isEmpty()) {
			userId = DataHandler.getUserId();
		}
		return userId;
	}

	public static String getPhone() {
		String phone = "";
		if (getInstance().getUserInfo() != null) {
			phone = getInstance().getUserInfo().getUserPhone();
		}
		if (phone == null || phone.isEmpty()) {
			phone = DataHandler.getUserPhone();
		}
		return phone;
	}

	public boolean isLogin() {
		if (getUserInfo() == null) {
			return DataHandler.checkLogin();
		}
		return true;
	}

	public static boolean isVip() {
		if (getInstance().getUserInfo() != null) {
			return getInstance().getUserInfo().getUserLevel().equalsIgnoreCase("1");
		}
		return DataHandler.getUserLevel().equalsIgnoreCase("1");
	}

	public static boolean isVideoVip() {
		if (getInstance().getUserInfo() != null) {
			// A missing video level counts as not a video member.
			if (getInstance().getUserInfo().getVrbtLevel() == null) {
				return false;
			} else {
				return getInstance().getUserInfo().getVrbtLevel().equalsIgnoreCase("1");
			}
		}
		return DataHandler.getVrbtLevel().equalsIgnoreCase("1");
	}

	/**
	 * Changes the in-memory user when one can be loaded; the cached JSON is not rewritten here.
	 * With no user at all, both levels go to DataHandler instead.
	 */
	public void setVip(String vip,String vrbtLevel) {
		if (userInfo == null) {
			getUserByACache();
		}
		if (userInfo != null) {
			userInfo.setUserLevel(vip);
			userInfo.setVrbtLevel(vrbtLevel);
			setUserInfo(userInfo);
		}else{
			DataHandler.setUserLevel(vip);
			DataHandler.setVrbtLevel(vrbtLevel);
		}
	}

	public static void clearUser() {
		ACache aCache = ACache.get(MyApplication.getContext());
		String userId = aCache.getAsString("userId");
		// The whole cache is cleared only when a "userId" entry exists, but the in-memory user is
		// dropped in every case.
		if (userId != null) {
			aCache.clear();
		}
		getInstance().clearUserInfo();
	}
}
