/*
 * Turns broadcasts into Messages for one handler. Each known connection, discovery or view-update
 * action becomes a fixed arg1 code from 60 to 65. The two data actions carry an int from the
 * intent in arg1 and a string payload in obj.
 */
package ixtetro.qiwo.com.babycare.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class ConnectReceiver extends BroadcastReceiver {

	private Handler handler;

	public ConnectReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String StrAction = intent.getAction();
		// A message is sent for every broadcast received. An action that matches no branch arrives
		// with arg1 0 and obj null.
		Message msg = new Message();
		if (StrAction.equals("com.ralletix.bhald.action.connect")) {
			Log.e("White", "STATE_CONNECTED_ACTION(1)"+StrAction);
			msg.arg1 = 60;

		} else if (StrAction.equals("com.ralletix.bhald.action.disconnect")) {
			Log.e("White", "STATE_CONNECTED(2)"+StrAction);
			msg.arg1 = 61;

		} else if (StrAction.equals("com.ralletix.bhald.action.connecting")) {
			Log.e("White", "STATE_DISCONNECTED(3)"+StrAction);
			msg.arg1 = 62;

		} else if (StrAction.equals("com.ralletix.bhald.action.disconnecting")) {
			Log.e("White", "STATE_DISCONNECTING_ACTION(4)"+StrAction);
			msg.arg1 = 63;

		} else if ("com.ralletix.bhald.action.ACTION_GATT_SERVICES_DISCOVERED".equals(StrAction)) {
			Log.e("White", "ACTION_GATT_SERVICES_DISCOVERED(5)"+StrAction);
			msg.arg1 = 64;
		}else if ("com.ralletix.bhald.action.UPDATE_MAINVIEW".equals(StrAction)) {
			Log.e("White", "STATE_SENDDATA(6)"+StrAction);
			msg.arg1 = 65;
		}else if ("com.ralletix.bhald.action.ACTION_DATA_INITIATIVE".equals(StrAction)||"com.ralletix.bhald.action.ACTION_DATA_AVAILABLE".equals(StrAction)) {
			// Both data actions share this branch. A missing EXTRA_UUID extra gives arg1 0, the
			// same as an unmatched action.
			msg.arg1=intent.getIntExtra("com.ralletix.bhald.action.EXTRA_UUID", 0);
			msg.obj =intent.getStringExtra("com.ralletix.bhald.action.EXTRA_DATA");
		}
		handler.sendMessage(msg);
	}

}
