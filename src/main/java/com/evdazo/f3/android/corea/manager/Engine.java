package com.evdazo.f3.android.corea.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evdazo.f3.android.corea.ui.IActivtyManager;
import com.evdazo.f3.android.corea.ui.WebViewUI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's engine: keeps the application context and the shell's activity manager, and answers device questions.
 */
public class Engine {
	private static Engine instance;
	private static Context appContext;
	private IActivtyManager activityManager;

	private Engine() {
	}

	/** Keeps the application context and sets up the image loader once. */
	public static void init(Activity activity) {
		appContext = activity.getApplicationContext();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(appContext));
		}
	}

	public static synchronized Engine getInstance() {
		if (instance == null) {
			instance = new Engine();
		}
		return instance;
	}

	/** The application context kept by init. */
	public static Context getAppContext() {
		return appContext;
	}

	public IActivtyManager getActivityManager() {
		return activityManager;
	}

	public void setActivityManager(IActivtyManager activityManager) {
		this.activityManager = activityManager;
	}

	public boolean isFullScreen() {
		return ShellController.isFullScreenByShellConfig(appContext);
	}

	/** The phone's device id, or ANDROID_ID when it can't be read. */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// no permission or no phone
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Appends client=android and the screen size to the url's query. */
	public static String getUrlWithClientPar(String url, int width, int height) {
		if (url == null || url.length() == 0) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "client=android&width=" + width + "&height=" + height;
	}

	public static void startSecondActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}

	/** The id of the app's drawable of that name (package of R), 0 when there is none. */
	public static int getDrawableResourceIdByName(String name) {
		return appContext.getResources().getIdentifier(name, "drawable", "com.evdazo.f3.ec608181.android");
	}

	/** Opens the url in WebViewUI under the title. */
	public static void viewUrl(Activity activity, String url, String title) {
		Intent intent = new Intent(activity, WebViewUI.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}

	public static boolean IsCanUseSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free bytes on external storage. */
	public static long getAvailableSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	public static boolean hasInternet(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
