package com.obvarex.android.familytrackergg.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obvarex.android.familytrackergg.TrackerDb;
import com.obvarex.android.familytrackergg.TrackerUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TS2 extends Service {
	/* Sending service: on a worker thread it packs the stored commands of the kind named in the
	  intent, sends them to the tracker server over TCP, and deletes the sent rows only after the
	  server has answered. Then it stops itself.
	 */

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A missing intent or extra means kind 66, the kind tracked points are sent as.
		final int cmdKind = (intent == null) ? 66
				: intent.getIntExtra("com.obvarex.android.familytrackergg.intentExtraName_SentOutCmdKind", 66);
		Log.d("FamilyTrackerGG", "TS2: onStart--- kind=" + cmdKind);
		// The socket work must stay off the main thread. stopSelf(startId) stops the service only
		// if no newer start has come in.
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendCommands(cmdKind);
				stopSelf(startId);
			}
		}).start();
		// A killed service is not restarted; unsent rows stay in the database for the next start.
		return START_NOT_STICKY;
	}

	private void sendCommands(int cmdKind) {
		TrackerDb db = new TrackerDb(this);
		db.open();
		try {
			byte[] data = db.buildCommandData(cmdKind, 0);
			if (send(data)) {
				// Rows are in the packet only when byte 2 holds the kind; the id of the last row
				// read is in bytes 0, 1, 3 and 4.
				if ((data[2] & 0xFF) == cmdKind) {
					// Bytes 00 01 66 02 03 give the id 0x00010203 = 66051.
					int lastId = ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16)
							| ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
					// Rows are deleted only after an answer, so a lost answer makes them go out
					// again rather than be dropped.
					db.deleteSentCommands(cmdKind, lastId);
					Log.d("FamilyTrackerGG", "TS2: sent, deleted from id " + lastId);
				}
			}
		} catch (Exception e) {
			Log.e("FamilyTrackerGG", "TS2: send error", e);
		} finally {
			db.close();
		}
	}

	/**
	 * True when the server answered with at least one byte.
	 */
	private boolean send(byte[] data) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(TrackerUtils.getServerName(this),
					TrackerUtils.getServerTcpPort(this)), 10000);
			// Connect and read each wait at most 10 s.
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			out.write(data);
			out.flush();
			InputStream in = socket.getInputStream();
			byte[] answer = new byte[64];
			// Any answer of one byte or more counts; its content is not checked. A closed stream
			// returns -1 and counts as failure.
			return in.read(answer) > 0;
		} catch (Exception e) {
			Log.e("FamilyTrackerGG", "TS2: no answer from server: " + e);
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}
}
