package ixtetro.qiwo.com.babycare.ble;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.IBinder;

/**
 * Holds the GATT connection of the BLE binding branch. Nothing in the app opens one, so both calls
 * are safe with no connection.
 */
public class BluetoothLeService extends Service {

	private BluetoothGatt mBluetoothGatt;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Drops the link to the device, keeping the GATT client for a reconnect.
	 */
	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	/**
	 * Releases the GATT client.
	 */
	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	@Override
	public void onDestroy() {
		close();
		super.onDestroy();
	}
}
