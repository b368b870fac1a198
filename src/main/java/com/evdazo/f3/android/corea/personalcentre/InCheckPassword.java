/*
 * Plain holder of the four strings that identify the user for the password check; the setters only
 * assign the fields, so any field never set stays null.
 */
package com.evdazo.f3.android.corea.personalcentre;

/**
 * Request of app/app_terminal_login!hasPwd.action; fastjson sends the public fields.
 */
public class InCheckPassword {
	public String ECID;
	public String IMEI;
	public String msisdn;
	public String userId;

	public void setECID(String ECID) {
		this.ECID = ECID;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
