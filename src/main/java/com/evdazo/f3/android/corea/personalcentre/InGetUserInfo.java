/*
 * Plain holder of the user-info request; the setters only assign the public fields, so unset
 * strings stay null and platform stays 0.
 */
package com.evdazo.f3.android.corea.personalcentre;

/**
 * Request of app/app_terminal_user!getUserInfo.action; fastjson sends the public fields.
 */
public class InGetUserInfo {
	public String ECID;
	public String msisdn;
	public int platform;
	public String userId;

	public void setECID(String ECID) {
		this.ECID = ECID;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
