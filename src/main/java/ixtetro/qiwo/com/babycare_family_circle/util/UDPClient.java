package ixtetro.qiwo.com.babycare_family_circle.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

/**
 * Sends one text payload as a UDP broadcast on the Wi-Fi network the phone is on and waits briefly
 * for a reply. Blocking: call it off the main thread.
 */
public class UDPClient {

	private static final String TAG = "UDPClient";
	/** Port the datagram goes to and the reply is awaited on; the caller names none. */
	public static final int PORT = 8888;
	/** How long send waits for a reply, in milliseconds. */
	private static final int REPLY_TIMEOUT_MS = 3000;
	/**
	 * Returned when nothing was sent or nothing came back. Activity_Binding_F_s looks for
	 * "失败" (failed) in the result and retries when it finds it.
	 */
	public static final String FAILED = "发送失败";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final String payload;

	public UDPClient(String payload) {
		this.payload = payload == null ? "" : payload;
	}

	/**
	 * Broadcasts the payload and returns the reply text, or FAILED when sending fails or no reply
	 * arrives in time. Never null: the caller calls toString() on the result.
	 */
	public Object send(Context context) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			socket.setSoTimeout(REPLY_TIMEOUT_MS);
			byte[] data = payload.getBytes(UTF8);
			socket.send(new DatagramPacket(data, data.length, broadcastAddress(context), PORT));
			byte[] buf = new byte[1024];
			DatagramPacket reply = new DatagramPacket(buf, buf.length);
			socket.receive(reply);
			return new String(reply.getData(), reply.getOffset(), reply.getLength(), UTF8);
		} catch (Exception e) {
			Log.e(TAG, "send: " + e);
			return FAILED;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	/**
	 * The directed broadcast address of the current Wi-Fi network, or 255.255.255.255 when the
	 * phone has no DHCP lease to derive it from.
	 */
	private static InetAddress broadcastAddress(Context context) throws Exception {
		WifiManager wifi = context == null ? null
				: (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
		if (dhcp == null || dhcp.ipAddress == 0 || dhcp.netmask == 0) {
			return InetAddress.getByName("255.255.255.255");
		}
		// DhcpInfo holds addresses with the first octet in the lowest byte.
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++) {
			quads[k] = (byte) ((broadcast >> (k * 8)) & 0xff);
		}
		return InetAddress.getByAddress(quads);
	}
}
