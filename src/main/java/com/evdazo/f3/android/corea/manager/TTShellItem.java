/*
 * Holds one tab or side-menu entry as ShellController fills it from the shell configuration: name,
 * plug and module ids, interface URL, setting name, text color and an empty ContentValues. The
 * context given at construction is read only by setInterfaceUrl, to get server_url for relative
 * URLs.
 */
package com.evdazo.f3.android.corea.manager;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;

/**
 * One tab or side-menu entry of the shell; a relative interface URL is resolved against server_url.
 */
public class TTShellItem {
	private final Context context;
	private String tabbarName;
	private int moduleType;
	private String interfaceUrl;
	private String settingName;
	private int plugId;
	private ContentValues cvPlugParam;
	/**
	 * Black until setTextColor is called; ShellController.getItems sets it from each entry's
	 * textColor string.
	 */
	private int textColor = Color.BLACK;

	public TTShellItem(Context context) {
		this.context = context;
	}

	public String getTabbarName() {
		return tabbarName;
	}

	public void setTabbarName(String tabbarName) {
		this.tabbarName = tabbarName;
	}

	public int getModuleType() {
		return moduleType;
	}

	public void setModuleType(int moduleType) {
		this.moduleType = moduleType;
	}

	public String getInterfaceUrl() {
		return interfaceUrl;
	}

	/** A URL without a scheme is taken as a path under server_url. */
	public void setInterfaceUrl(String interfaceUrl) {
		// A value of "/news/list" becomes server_url plus "news/list": getCentralInterfaceServer
		// already ends with one '/', so the leading slash is dropped to avoid "//". A value
		// containing "://" is kept as given, and null or empty is stored unchanged.
		if (interfaceUrl != null && interfaceUrl.length() > 0 && !interfaceUrl.contains("://")) {
			interfaceUrl = Constants.getCentralInterfaceServer(context) + (interfaceUrl.startsWith("/") ? interfaceUrl.substring(1) : interfaceUrl);
		}
		this.interfaceUrl = interfaceUrl;
	}

	public void setSettingName(String settingName) {
		this.settingName = settingName;
	}

	public int getPlugId() {
		return plugId;
	}

	public void setPlugId(int plugId) {
		this.plugId = plugId;
	}

	public void setCvPlugParam(ContentValues cvPlugParam) {
		this.cvPlugParam = cvPlugParam;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}
