package com.evdazo.f3.android.corea.manager;

import android.content.Context;

import com.evdazo.f3.ec608181.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Addresses and folders the app builds from the server_url setting and its cache dir.
 */
public class Constants {
	/** The backend's base address, ending with '/'. */
	public static String SERVER_URL;
	public static String SHELLC_GET_CONTENT;
	/** Folder of downloaded images, ending with '/'. */
	public static String TT_IMG_CACHE_FOLDER;
	public static List<String> hasUpdateModuleList = new ArrayList<String>();

	private Constants() {
	}

	public static void InitValue(Context context) {
		SERVER_URL = getCentralInterfaceServer(context);
		SHELLC_GET_CONTENT = SERVER_URL + "shellc/getcontent";
		TT_IMG_CACHE_FOLDER = new File(context.getCacheDir(), "tt_img").getAbsolutePath() + "/";
	}

	/** The server_url setting, ending with '/'. */
	public static String getCentralInterfaceServer(Context context) {
		String url = context.getString(R.string.server_url);
		return url.endsWith("/") ? url : url + "/";
	}

	/** The path under server_url, a leading '/' dropped. */
	public static String getServerUrl(String path) {
		return SERVER_URL + (path.startsWith("/") ? path.substring(1) : path);
	}
}
