/*
 * Searches the network for devices. run opens a listening socket on port 5556 and starts a helper
 * thread that sends a default ShakePacket once per second, for broadcastCount rounds, to port
 * 5555. Meanwhile the loop reads replies on both the sending socket and the port 5556 socket.
 * handlePacket turns each reply into a JSON string and posts it to the handler as message 18; when
 * the loop ends, the thread posts message 17. The running flag, set in run and cleared by
 * stopRunning, is checked by both threads to end their loops.
 */
package com.welteren.gcd10000.core.shake;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.welteren.core.utils.PublicFunction;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeThread extends Thread {

	public static final int CLIENT_PORT = 5555;
	public static final int LISTEN_PORT = 5556;
	public static final int ZERO_VALUE = 0;
	public static final int LIMIT = 999;
	private DatagramSocket sendSocket;
	private DatagramSocket receiveSocket;
	private int port = CLIENT_PORT;
	private boolean running;
	private Handler handler;
	private String broadcastAddress;
	public int broadcastCount = 10;

	/**
	 * Turns the interval into a number of one-second sends by integer division: 10000 ms gives 10
	 * rounds, 2500 ms gives 2, and anything under 1000 ms gives 0, so no request is sent.
	 */
	public void setIntervalMillis(long millis) {
		this.broadcastCount = (int) (millis / 1000);
	}

	/**
	 * The handler argument is stored; setHandler may replace it later.
	 */
	public ShakeThread(Handler handler) {
		this.handler = handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setBroadcastAddress(String broadcastAddress) {
		this.broadcastAddress = broadcastAddress;
	}

	@Override
	public void run() {
		running = true;
		try {
			// 初始化server端socket
			receiveSocket = new DatagramSocket(LISTEN_PORT, InetAddress.getByName("255.255.255.255"));
			// With the 5-second timeout, a receive that gets nothing throws, and control returns
			// to the loop so that a cleared running flag is noticed.
			receiveSocket.setSoTimeout(5 * 1000);
			byte buf[] = new byte[2048];
			// Both packets wrap the same 2048-byte array, so each receive overwrites the previous
			// contents; handlePacket finishes reading before the next receive starts.
			DatagramPacket sendPacket = new DatagramPacket(buf, buf.length);
			DatagramPacket dpb = new DatagramPacket(buf, buf.length);

			// 初始化client端socket
			new Thread() {
				public void run() {
					try {
						sendSocket = new DatagramSocket();
						sendSocket.setBroadcast(true);

						int count = 0;
						while (count < broadcastCount) {
							if (!running) {
								return;
							}
							count++;
							Log.i("my", "shake thread send broadcast.");
							// The target is reread from the system property on every round,
							// falling back to the limited broadcast address, and this replaces any
							// value setBroadcastAddress stored.
							broadcastAddress = System.getProperty("hdwificam.search.address", "255.255.255.255");
							ShakePacket reply = new ShakePacket();
							byte[] sendbuf = ShakePacket.toBytes(reply);
							DatagramPacket sendpack = new DatagramPacket(sendbuf, sendbuf.length,
									InetAddress.getByName(broadcastAddress), port);
							sendSocket.send(sendpack);
							// At one send per second, the search lasts about broadcastCount
							// seconds before the sender closes its socket.
							sleep(1000);
						}
						Log.i("my", "shake thread broadcast end.");
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("my", "shake thread broadcast socked exception");
					} finally {
						try {
							sendSocket.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						ShakeManager.getInstance().stopShaking();
					}
				}
			}.start();

			// sendSocket is assigned on the other thread and may still be null here, in which case
			// only the receive socket is read.
			while (running) {
				try {
					if (sendSocket != null) {
						sendSocket.receive(sendPacket);
						handlePacket(sendPacket);
					}
					if (receiveSocket != null) {
						receiveSocket.receive(dpb);
						handlePacket(dpb);
					}
				} catch (Exception e) {
					Log.i("ShakeThread", e.toString(), e);
				}
			}
			Log.i("my", "shake thread end.");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("my", "shake thread server socked exception");
		} finally {
			ShakeManager.getInstance().stopShaking();
			// Each close has its own try, so a socket that is still null or fails to close does
			// not skip the remaining cleanup or the final message.
			try {
				sendSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				receiveSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (handler != null) {
				Message msg = new Message();
				// shaking finished
				msg.what = 17;
				handler.sendMessage(msg);
			}
		}
	}

	private void handlePacket(DatagramPacket dpb) throws JSONException {
		byte[] data = dpb.getData();
		// Fields are cut from fixed offsets in the buffer: MAC 6 bytes at 17, IP 16 at 24, four
		// bytes at 97 reported as sid, DID 32 at 136, and 5 bytes at 463 reported as qrKey.
		byte[] macByte = PublicFunction.subByte(data, 17, 6);
		byte[] ip = PublicFunction.subByte(data, 24, 16);
		byte[] did = PublicFunction.subByte(data, 136, 32);
		byte[] DataLen1 = PublicFunction.subByte(data, 97, 4);
		byte[] mdevkey = PublicFunction.subByte(data, 463, 5);
		String strIp = new String(ip);
		String strDID = new String(did);
		String macstr = formatMacAddress(macByte);
		String mdevkeyS = new String(mdevkey);

		int Datalen1 = PublicFunction.byteToInt(DataLen1);

		if (!TextUtils.isEmpty(strIp)) {
			// trim strips leading and trailing chars up to U+0020, including NUL padding, so a
			// field padded with zero bytes shrinks to its text.
			strIp = strIp.trim();
		}

		if (!TextUtils.isEmpty(strDID)) {
			// Only the text before the first comma is kept: "ABC,XYZ" yields "ABC".
			strDID = strDID.trim().split(",")[0];
		}

		JSONObject localJsonObject = new JSONObject();
		localJsonObject.accumulate("ip", strIp);
		localJsonObject.accumulate("DID", strDID);
		localJsonObject.accumulate("mac", macstr);
		localJsonObject.accumulate("sid", String.valueOf(Datalen1));
		localJsonObject.accumulate("qrKey", mdevkeyS);

		Message msg = Message.obtain();
		// one device found
		msg.what = 18;
		msg.obj = localJsonObject.toString();
		handler.sendMessage(msg);
	}

	@SuppressLint("DefaultLocale")
	private static String formatMacAddress(byte[] macArray) {
		String str = "";
		int i = 0;
		int length = macArray.length;
		for (int index = 0; index < length; ++index) {
			byte b = macArray[index];
			// Integer.toHexString sign-extends a byte, so 0xFF gives "ffffffff", and the substring
			// keeps "FF". A byte 0x0A gives "a", which is padded to "0A". As a result {0x00, 0x1A,
			// 0xFF} formats as "00:1A:FF".
			String temp = Integer.toHexString(b);
			temp = temp.toUpperCase();
			if (temp.length() == 8) {
				temp = temp.substring(6);
			}
			if (temp.length() <= 1) {
				temp = "0" + temp;
			}
			// i is zero only for the first byte, which keeps a colon off the front of the string.
			if ((i++) == 0) {
				str = temp;
			} else {
				str = str + ":" + temp;
			}
		}
		return str;
	}

	/**
	 * Only clears the flag. The sender stops before its next send, and the receive loop exits once
	 * its current receive returns or times out.
	 */
	public void stopRunning() {
		if (running)
			running = false;
	}
}
