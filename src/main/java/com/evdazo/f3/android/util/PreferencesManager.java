package com.evdazo.f3.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (SharedPreferences PREFERENCES_NAME): the signed-in user and small flags.
 */
public class PreferencesManager {
	public static final String PREFERENCES_NAME = "tt_preferences";
	public static final String USER_NEW_ID = "user_new_id";
	public static final String USER_NEW_PHONE = "user_new_phone";
	public static final String OLD_USER_TIPS = "old_user_tips";

	private final SharedPreferences preferences;

	public PreferencesManager(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/** The signed-in user's id, "" when nobody is signed in. */
	public String getUserNewId() {
		return preferences.getString(USER_NEW_ID, "");
	}

	public String getUserNewPhone() {
		return preferences.getString(USER_NEW_PHONE, "");
	}

	/** The signed-in phone number, else defaultValue. */
	public String getUserId(String defaultValue) {
		String phone = getUserNewPhone();
		return phone.length() > 0 ? phone : defaultValue;
	}

	/** Whether the tip to set a password has been shown. */
	public boolean getOldUserTips() {
		return preferences.getBoolean(OLD_USER_TIPS, false);
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void savePreference(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public void savePreference(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public void savePreference(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}
}
