package ixtetro.qiwo.com.babycare_family_circle.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * WifiManager calls for joining a given network.
 */
public class WifiUtils {

	private final WifiManager wifiManager;

	public WifiUtils(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Switches Wi-Fi on when it is off.
	 */
	public void WifiOpen() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * The latest scan results; null when Wi-Fi is off (the caller reports that).
	 */
	public List<ScanResult> getScanResults() {
		if (!wifiManager.isWifiEnabled()) {
			return null;
		}
		return wifiManager.getScanResults();
	}

	/**
	 * Adds a network for ssid when the scan list holds it: WPA with pwd, or open when pwd is empty.
	 * Returns the new network id, or -1 when ssid is not in the list or the system refuses it.
	 */
	public int AddWifiConfig(List<ScanResult> list, String ssid, String pwd) {
		if (list == null || ssid == null) {
			return -1;
		}
		for (ScanResult result : list) {
			if (!ssid.equals(result.SSID)) {
				continue;
			}
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = "\"" + ssid + "\"";
			if (pwd == null || pwd.length() == 0) {
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			} else {
				config.preSharedKey = "\"" + pwd + "\"";
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			}
			config.hiddenSSID = false;
			config.status = WifiConfiguration.Status.ENABLED;
			return wifiManager.addNetwork(config);
		}
		return -1;
	}

	/**
	 * The networks configured on the phone.
	 */
	public List<WifiConfiguration> getConfiguration() {
		return wifiManager.getConfiguredNetworks();
	}

	/**
	 * Joins network netId (the system sets the others aside while it tries); true when accepted.
	 */
	public boolean ConnectWifi(int netId) {
		return wifiManager.enableNetwork(netId, true);
	}
}
