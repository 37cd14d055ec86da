/*
 * Reads the SSID and BSSID of the current Wi-Fi connection. Both getters go through
 * getConnectedWifiInfo. It first asks ConnectivityManager whether the Wi-Fi network is connected
 * and only then reads WifiManager's connection info, so both getters return null when the phone is
 * off Wi-Fi.
 */
package nj.njiot.esptouch.demo_activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi the phone is connected to: SSID (without quotes) and BSSID, both null when not on Wi-Fi.
 */
public class EspWifiAdminSimple {

    private final Context mContext;

    public EspWifiAdminSimple(Context context) {
        mContext = context;
    }

    public String getWifiConnectedSsid() {
        WifiInfo info = getConnectedWifiInfo();
        // Android wraps a UTF-8 SSID in double quotes. replace strips every quote character,
        // including any inside the name itself.
        return info == null ? null : info.getSSID().replace("\"", "");
    }

    public String getWifiConnectedBssid() {
        WifiInfo info = getConnectedWifiInfo();
        return info == null ? null : info.getBSSID();
    }

    private WifiInfo getConnectedWifiInfo() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi == null || !wifi.isConnected()) {
            return null;
        }
        WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo();
    }
}
