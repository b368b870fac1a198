package com.evdazo.f3.android.corea.manager;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec608181.android.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads the shell configuration res/raw/shell_config.json: tab bar, side menu, cover, help and full screen.
 */
public class ShellController {
	private static JSONObject config;

	private ShellController() {
	}

	static synchronized JSONObject getConfig(Context context) {
		if (config == null) {
			InputStream in = context.getResources().openRawResource(R.raw.shell_config);
			try {
				config = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			} finally {
				try {
					in.close();
				} catch (Exception e) {
					// already read
				}
			}
		}
		return config;
	}

	/** The tabs, in a new list on each call. */
	public static List<TTShellItem> getShellTabbarList(Context context) {
		return getItems(context, "tabbar");
	}

	/** The side-menu entries, in a new list on each call. */
	public static List<TTShellItem> getShellItemList(Context context) {
		return getItems(context, "slideMenu");
	}

	/** The module id of the start-up cover, "0" for none. */
	public static String getCoverIDByShellConfig(Context context) {
		return getConfig(context).getString("coverId");
	}

	/** The help shows when the configuration asks for it and not yet for this version. */
	public static boolean isShowHelpByShellConfig(Context context) {
		return getConfig(context).getBooleanValue("showHelp")
				&& new PreferencesManager(context).getInt("SHELL_SHOWHELP_VERSIONCODE") != Engine.getVersionCode(context);
	}

	static boolean isFullScreenByShellConfig(Context context) {
		return getConfig(context).getBooleanValue("fullScreen");
	}

	private static List<TTShellItem> getItems(Context context, String name) {
		JSONArray array = getConfig(context).getJSONArray(name);
		List<TTShellItem> list = new ArrayList<TTShellItem>();
		for (int i = 0; i < array.size(); i++) {
			JSONObject entry = array.getJSONObject(i);
			TTShellItem item = new TTShellItem(context);
			item.setTabbarName(entry.getString("tabbarName"));
			item.setPlugId(entry.getIntValue("plugId"));
			item.setModuleType(entry.getIntValue("moduleType"));
			item.setInterfaceUrl(entry.getString("interfaceUrl"));
			item.setSettingName(entry.getString("settingName"));
			item.setTextColor(Color.parseColor(entry.getString("textColor")));
			item.setCvPlugParam(new ContentValues());
			list.add(item);
		}
		return list;
	}
}
