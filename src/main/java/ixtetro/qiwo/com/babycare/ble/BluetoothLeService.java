package ixtetro.qiwo.com.babycare.ble;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service of the BLE binding branch. Nothing in the app opens a BLE connection, so there is
 * never one to drop or release.
 */
public class BluetoothLeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Drops the link to the device: there is none. */
	public void disconnect() {
	}

	/** Releases the GATT client: there is none. */
	public void close() {
	}
}
