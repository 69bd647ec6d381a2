/*
 * Checks Wi-Fi connectivity through ConnectivityManager's per-type network info; a missing Wi-Fi
 * entry, as on a device without Wi-Fi, counts as not connected.
 */
package ixlevel.utils.resource;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	public static boolean isConnectedToWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}
}
