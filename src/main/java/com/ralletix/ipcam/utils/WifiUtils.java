package com.ralletix.ipcam.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Saved Wi-Fi networks through WifiManager: find, add, join and remove one by SSID.
 */
public class WifiUtils {
	private final WifiManager mWifiManager;

	public WifiUtils(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/** The network id saved for the SSID, or -1. */
	public int getConfiguredNetworkId(String ssid) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null && ssid != null) {
			for (WifiConfiguration config : configs) {
				if (quoted(ssid).equals(config.SSID) || ssid.equals(config.SSID))
					return config.networkId;
			}
		}
		return -1;
	}

	/** The last scan's results, or null when Wi-Fi gives none. */
	public List<ScanResult> getScanResults() {
		return mWifiManager.getScanResults();
	}

	/**
	 * Saves a network for the SSID with the password, secured as the scan reports it (open when
	 * the SSID was not seen and the password is empty). The new network id, or -1.
	 */
	public int addWifiConfig(List<ScanResult> results, String ssid, String pwd) {
		if (ssid == null)
			return -1;
		String capabilities = null;
		if (results != null) {
			for (ScanResult result : results) {
				if (ssid.equals(result.SSID)) {
					capabilities = result.capabilities == null ? "" : result.capabilities;
					break;
				}
			}
		}
		if (pwd == null)
			pwd = "";
		if (capabilities == null)
			capabilities = pwd.length() == 0 ? "" : "WPA";
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quoted(ssid);
		if (capabilities.contains("WPA") || capabilities.contains("PSK")) {
			config.preSharedKey = quoted(pwd);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else if (capabilities.contains("WEP")) {
			config.wepKeys[0] = quoted(pwd);
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return mWifiManager.addNetwork(config);
	}

	/** Joins the saved network; false for -1 or when WifiManager refuses. */
	public boolean connectWifi(int networkId) {
		if (networkId == -1)
			return false;
		return mWifiManager.enableNetwork(networkId, true);
	}

	public void removeWifiConfig(int networkId) {
		if (networkId != -1)
			mWifiManager.removeNetwork(networkId);
	}

	private static String quoted(String text) {
		return "\"" + text + "\"";
	}
}
