/*
 * Process-wide holder for the logged-in user and a number of small per-user settings, all stored
 * in the app's preferences. The current UserInfo is cached in memory on first read and written
 * back as a whole under CURRENT_USER_INFO whenever a field setter changes it. The token, the
 * unread flags, the date range and two Gson-encoded JSON arrays are read and written directly as
 * separate preference keys, and every write commits at once.
 */
package com.fenbetor.egodrug.purchaser.base;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.fenbetor.android.base.BaseApplication;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.preferences.PreferenceHelper;
import com.fenbetor.android.utils.StringUtil2;

/**
 * Shared through getInstance. Every accessor goes to BaseApplication's preferences, so the
 * application must have set those up first.
 */
public class UserSession {
	/**
	 * Volatile, so the double-checked lock in getInstance publishes a fully built object.
	 */
	private static volatile UserSession instance;

	/**
	 * Lazily loaded cache of the stored user. getUserInfo fills it and setUserInfo replaces it.
	 */
	private UserInfo userInfo;

	/**
	 * Loads the user eagerly after construction.
	 */
	public UserSession() {
		// Loads the user from preferences as soon as the session is created, so the first getter
		// does not have to.
		getUserInfo();
	}

	public static UserSession getInstance() {
		if (instance == null) {
			synchronized (UserSession.class) {
				if (instance == null) {
					instance = new UserSession();
				}
			}
		}
		return instance;
	}

	/**
	 * Never returns null. When nothing is stored, an empty UserInfo is cached and returned, but it
	 * is not saved until a setter runs.
	 */
	public UserInfo getUserInfo() {
		if (userInfo == null) {
			userInfo = getPreferences().get("CURRENT_USER_INFO", UserInfo.class);
		}
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}

	public PreferenceHelper getPreferences() {
		return BaseApplication.getPreferences();
	}

	/**
	 * Replaces the cache and persists the argument as given, including null.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;

		PreferenceHelper preferences = getPreferences();
		preferences.put("CURRENT_USER_INFO", this.userInfo);
		preferences.commit();
	}


	/**
	 * 获取用户主键
	 */
	public long getUserId() {
		Long userId = getUserInfo().getUserid();
		// A missing ID reads as 0.
		return userId == null ? 0 : userId.longValue();
	}

	/**
	 * 获取用户账号
	 */
	public String getUsername() {
		return getUserInfo().getUsername();
	}

	/**
	 * 获取环信用户名
	 */
	public String getHuanxinId() {
		return getUserInfo().getHuanxinid();
	}

	/**
	 * 获取环信密码
	 */
	public String getHuanxinPassword() {
		return getUserInfo().getHuanxinpassword();
	}
	

	/**
	 * 获取电话号码
	 */
	public String getPhoneNumber() {
		return getUserInfo().getPhoneNumber();
	}

	
	
	/**
	 * 获取用户是否有医生权限	
	 */
	public int getIsConsultation() {
		return getUserInfo().getIsConsultation();
	}
	
	public void setIsConsultation(int consultStatus) {
		getUserInfo().setIsConsultation(consultStatus);
		// getUserInfo has just made the field non-null, so passing the field here saves the whole
		// updated user object.
		this.setUserInfo(userInfo);
	}
	
	/**
	 * 获取当前接诊ID	
	 */
	public long getUserConsultationId() {
		Long id = getUserInfo().getUserConsultationId();
		return id == null ? 0 : id.longValue();
	}
	
	public void setUserConsultationId(long consultId) {
		getUserInfo().setUserConsultationId(consultId);
		this.setUserInfo(userInfo);
	}
	
	/**
	 * 获取用户昵称
	 */
	public String getNickname() {
		return getUserInfo().getNickname();
	}
	
	public void setNickname(String Nickname) {
		getUserInfo().setNickname(Nickname);
		this.setUserInfo(userInfo);
	}
	/**
	 * 获取群组ID
	 */
	public String getGroupId() {
		return getUserInfo().getGroupId();
	}
	

	/**
	 * 获取最后一条消息ID
	 */
	public String getMsgId() {
		return getUserInfo().getMsgId();
	}

	/**
	 * 设置最后一条消息ID
	 * @param messageId 最后一条消息ID
	 */
	public void setMsgId(String messageId){
		getUserInfo().setMsgId(messageId);
		this.setUserInfo(userInfo);
		
	}
	
	/**
	 * 获取用户凭证
	 */
	public String getToken() {
		// Returns "" when no token has been saved.
		return getPreferences().getString("token", "");
	}

	/**
	 * 保存用户凭证
	 */
	public void saveToken(String userToken) {
		PreferenceHelper preferences = getPreferences();
		// Writes through the raw editor instead of PreferenceHelper.put, committing synchronously.
		SharedPreferences.Editor editor = preferences.getEditor();
		editor.putString("token", userToken);
		editor.commit();
	}
	
	
	/**
	 * 获取用户所在总部门ID
	 */
	public String getMainStoreId() {
		return getPreferences().getString("mainStoreId", "");
	}

	/**
	 * 保存用户所在总部门ID
	 */
	public void setMainStoreId(String mainStoreId) {
		PreferenceHelper preferences = getPreferences();
		preferences.putString("mainStoreId", mainStoreId);
		preferences.commit();
	}
	
	/**
	 * 新的优惠商品
	 */
	public boolean isNewDrugs() {
		return getPreferences().getBoolean("isNewDrugs", false);
	}

	public void setNewDrugs(boolean isNewDrugs) {
		PreferenceHelper preferences = getPreferences();
		SharedPreferences.Editor editor = preferences.getEditor();
		editor.putBoolean("isNewDrugs", isNewDrugs);
		
		editor.commit();
	}
	
	
	
	public void setNewConsult(boolean isNewConsult) {
		PreferenceHelper preferences = getPreferences();
		SharedPreferences.Editor editor = preferences.getEditor();
		editor.putBoolean("isNewConsult", isNewConsult);
		
		editor.commit();
	}

	
	/**
	 * 保存起止时间
	 * @param start 开始时间
	 * @param end 结束时间
	 */
	public void saveDateRange(String start, String end){
		PreferenceHelper preferences = getPreferences();
		SharedPreferences.Editor editor = preferences.getEditor();
		editor.putString("start", start);
		editor.putString("end", end);
		
		editor.commit();
		
	}
	/**
	 * 获取起止时间
	 * @return start[0] end[1]
	 */
	public String[] getDateRange(){
		PreferenceHelper preferences = getPreferences();
		String sDate = preferences.getString("start", "");
		String eDate = preferences.getString("end", "");
		
		// Always returns two elements, start then end, each "" when it was never saved.
		return new String[]{sDate,eDate};
	}
	
    /**
     * 记录用户第一次进入不同版本的版本号
     */
    public int getEnterVersionCode() {
        // 0 until a version code has been stored.
        return getPreferences().getInt("enterVersionCode", 0);
    }

	/**
	 * 保存用户第一次进入不同版本的版本号
	 */
	public void setEnterVersionCode(int versionCode) {
		PreferenceHelper preferences = getPreferences();
		preferences.putInt("enterVersionCode", versionCode);
		preferences.commit();
	}
	/**
	 * 获取用户沟通的短信信息
	 */
	public  JsonArray  getSmsList(){
		 String smsJson=   this.getPreferences().getString("smsList", "");
		 Log.e("aaa","sms_get:"+smsJson);
		 // An empty or missing value gives a new empty array. Text that is not valid JSON makes
		 // Gson throw.
		 if(StringUtil2.isEmpty(smsJson)){
			 return new JsonArray();
		 } else{
			 Gson gson = new Gson();
			 return gson.fromJson(smsJson, JsonArray.class);
		 }
	}
	
	public void setSmsList(JsonArray list){
		
		PreferenceHelper preferences = getPreferences();
		SharedPreferences.Editor editor = preferences.getEditor();
		String smsJsonList="";
		// A null or JSON-null list is stored as "", which getSmsList reads back as an empty array.
		if(list!=null&&!list.isJsonNull()){
			 Gson gson = new Gson();
			 smsJsonList=	gson.toJson(list);
		}
		Log.e("aaa","sms_set:"+smsJsonList);
		editor.putString("smsList", smsJsonList);

		editor.commit();
	}
	
	
	/**
	 * 保存临时的咨询语音路径
	 * @param voicePath 语音路径
	 */
	public void setConsultVoicePath(String voicePath){
		
		PreferenceHelper preferences = getPreferences();
		SharedPreferences.Editor editor = preferences.getEditor();
		editor.putString("consultVoicePath", voicePath);
		editor.commit();
	}
	
	
	

	public String getVersionType() {
		return getPreferences().getString("versionType", "");
	}

	public void setVersionType(String versionType) {
		PreferenceHelper preferences = getPreferences();
		preferences.putString("versionType", versionType);
		preferences.commit();
	}

	public boolean isFirstEnterMainShop() {
		// Defaults to true, so the first visit counts as first until false is saved.
		return getPreferences().getBoolean("isFirstEnterMainShop", true);
	}
	
	public void setFirstEnterMainShop(boolean value) {
		PreferenceHelper preferences = getPreferences();
		preferences.putBoolean("isFirstEnterMainShop",value);
		preferences.commit();
	}

	/*判断个人主页是否有新消息*/
	public boolean isNewMe(){
		return this.getPreferences().getBoolean("isNewMe", false);
	}
	
	public void setNewMe(boolean value){
		PreferenceHelper preferences = getPreferences();
		SharedPreferences.Editor editor = preferences.getEditor();
		editor.putBoolean("isNewMe", value);
		editor.commit();
	}
	
	public boolean isNewPrescription() {
		return getPreferences().getBoolean("isNewPrescription", false);
	}
	
	public void setNewPrescription(boolean value) {
		PreferenceHelper preferences = getPreferences();
		SharedPreferences.Editor editor = preferences.getEditor();
		editor.putBoolean("isNewPrescription",value);
		editor.commit();
	}

	/**
	 * Users who confirmed the prescription declaration, each an object {"userId":..}.
	 */
	public JsonArray getAgreedUserArray() {
		// Each element is an object such as {"userId":12}. A missing value yields an empty array.
		String agreedUsersJson = getPreferences().getString("agreedUserArray", "");
		if (StringUtil2.isEmpty(agreedUsersJson)) {
			return new JsonArray();
		}
		return new Gson().fromJson(agreedUsersJson, JsonArray.class);
	}

	public void setAgreedUserArray(JsonArray array) {
		SharedPreferences.Editor editor = getPreferences().getEditor();
		// Null is stored as "", so the getter returns an empty array rather than null.
		editor.putString("agreedUserArray", array == null ? "" : new Gson().toJson(array));
		editor.commit();
	}
	
}
