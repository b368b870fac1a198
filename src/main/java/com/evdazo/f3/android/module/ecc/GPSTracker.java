package com.evdazo.f3.android.module.ecc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.evdazo.f3.ec608181.android.R;

/**
 * Reads the last known position once, when created: the network provider's, else the GPS
 * provider's. Without a position (or without the permission) latitude and longitude are 0.0.
 */
public class GPSTracker {

	private final Context mContext;
	private final LocationManager mLocationManager;
	private Location mLocation;

	public GPSTracker(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		try {
			mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (mLocation == null) {
				mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} catch (SecurityException e) {
			// location permission not granted: no position
			mLocation = null;
		}
	}

	/**
	 * True when the network or the GPS provider is turned on.
	 */
	public boolean canGetLocation() {
		return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public double getLatitude() {
		return mLocation == null ? 0.0 : mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation == null ? 0.0 : mLocation.getLongitude();
	}

	/**
	 * Asks the user to turn location on; the positive button opens the location settings.
	 */
	public void showSettingsAlert() {
		new AlertDialog.Builder(mContext)
				.setTitle("定位服务未开启")
				.setMessage("无法获取您的位置，是否前往设置开启定位服务？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
