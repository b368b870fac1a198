package com.evdazo.f3.android.corea.personalcentre;

/**
 * Answer of app/app_terminal_login!hasPwd.action: status 1 when the user has set no password yet.
 */
public class OutCheckPassword {
	public int status;

	public int getStatus() {
		return status;
	}
}
