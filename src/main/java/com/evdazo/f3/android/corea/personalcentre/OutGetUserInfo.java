/*
 * Parsed answer of the user-info request; success is false and bean is null when the JSON lacks
 * them, so getBean can return null.
 */
package com.evdazo.f3.android.corea.personalcentre;

/**
 * Answer of app/app_terminal_user!getUserInfo.action: {success, bean: {icon}}.
 */
public class OutGetUserInfo {
	public boolean success;
	public Bean bean;

	public boolean isSuccess() {
		return success;
	}

	public Bean getBean() {
		return bean;
	}

	public static class Bean {
		public String icon;

		public String getIcon() {
			return icon;
		}
	}
}
