/*
 * Keeps one subscription to a gopush comet server for one key. start fetches the server address
 * and the missed messages over HTTP and hands any missed ones to the listener. It then opens the
 * socket, sends a RESP "sub" command and waits for "+h" before calling onOpen and starting the
 * reader thread and, if enabled, the heartbeat thread. The socket, its stream and the closed flag
 * are shared by start, write and close under the object's lock, and close runs only once, so every
 * path ends in a single onClose.
 */
package com.galbemex.gopush;

import android.util.Log;

import com.xxx.framework.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * A gopush client: asks the web API for the comet server of the key (/1/server/get) and for the
 * messages missed since privateMid/publicMid (/1/msg/get), then subscribes on the comet server over
 * TCP in Redis (RESP) form, reads the pushed messages and sends "h" heartbeats.
 */
public final class GoPushConnection {
	private static final String TAG = "GoPushCli";
	/** Protocol number of the TCP comet channel in /1/server/get. */
	private static final int PROTOCOL_TCP = 2;

	private final String host;
	private final int port;
	private final String key;
	final int heartbeatIntervalSeconds;
	private final long privateMid;
	private final long publicMid;
	private final GoPushListener listener;
	private final boolean heartbeatEnabled;

	/** host:port of the comet server, once known. */
	public volatile String url;
	public volatile boolean connected;
	/**
	 * close sets these under the lock, but the reader loop reads them without it, so volatile
	 * makes the change seen at once.
	 */
	public volatile boolean closed;

	private Socket socket;
	private OutputStream output;
	private Thread readThread;
	private Thread heartbeatThread;

	public GoPushConnection(String host, int port, String key, int heartbeatIntervalSeconds, long privateMid,
			long publicMid, GoPushListener listener, boolean heartbeatEnabled) {
		this.host = host;
		this.port = port;
		this.key = key;
		this.heartbeatIntervalSeconds = heartbeatIntervalSeconds;
		this.privateMid = privateMid;
		this.publicMid = publicMid;
		this.listener = listener;
		this.heartbeatEnabled = heartbeatEnabled;
	}

	/**
	 * Connects and subscribes; returns once the server has acknowledged the subscription (onOpen)
	 * or the attempt failed (onError, then onClose). Messages then arrive on a reader thread.
	 */
	public void start() {
		try {
			// The key goes in the query as k and p selects the TCP channel; a null answer or a
			// non-zero ret makes getJson throw, which ends start through the catch.
			JSONObject server = getJson(HttpUtil.buildUrl("http", host, port, "1/server/get", "k", key, "p",
					PROTOCOL_TCP));
			url = server.getJSONObject("data").getString("server");
			JSONObject offline = getJson(HttpUtil.buildUrl("http", host, port, "1/msg/get", "k", key, "m",
					privateMid, "p", publicMid));
			// Private messages (msgs) come before public ones (pmsgs), and all of them reach the
			// listener before onOpen.
			ArrayList<GoPushMessage> messages = new ArrayList<GoPushMessage>();
			JSONObject data = offline.optJSONObject("data");
			if (data != null) {
				addMessages(messages, data.optJSONArray("msgs"));
				addMessages(messages, data.optJSONArray("pmsgs"));
			}
			if (!messages.isEmpty()) {
				listener.onOfflineMessages(messages);
			}

			int colon = url.lastIndexOf(':');
			Socket s = new Socket(url.substring(0, colon), Integer.parseInt(url.substring(colon + 1)));
			// A close() during the HTTP requests sets closed. Checking it under the same lock as
			// close means the new socket is either dropped here or later found and closed by
			// close.
			synchronized (this) {
				if (closed) {
					s.close();
					return;
				}
				socket = s;
				output = s.getOutputStream();
			}
			final InputStream input = new BufferedInputStream(s.getInputStream());
			String beat = String.valueOf(heartbeatIntervalSeconds);
			// A RESP array of three bulk strings, with the key's length counted in UTF-8 bytes.
			// With key "abc" and 30 seconds it sends *3, $3 sub, $3 abc, $2 30, each line ending
			// in CR LF.
			write("*3\r\n$3\r\nsub\r\n$" + key.getBytes("UTF-8").length + "\r\n" + key + "\r\n$" + beat.length()
					+ "\r\n" + beat + "\r\n");
			// the first reply is a heartbeat reply ("+h") once the subscription is in place
			String first = readReply(input);
			if (!"+h".equals(first)) {
				throw new IOException("subscription refused: " + first);
			}
			connected = true;
			listener.onOpen();
			readThread = new Thread(new Runnable() {
				@Override
				public void run() {
					readLoop(input);
				}
			}, "GoPushRead");
			readThread.start();
			if (heartbeatEnabled) {
				heartbeatThread = new Thread(new HeartbeatLoop(this), "GoPushHeartbeat");
				heartbeatThread.start();
			}
		} catch (Exception e) {
			listener.onError(e, "GoPush start failed: " + e.getMessage());
			close();
		}
	}

	private static JSONObject getJson(String url) throws Exception {
		String text = HttpUtil.get(url);
		if (text == null) {
			throw new IOException("no answer from " + url);
		}
		JSONObject json = new JSONObject(text);
		if (json.getInt("ret") != 0) {
			throw new IOException("ret " + json.getInt("ret") + " from " + url);
		}
		return json;
	}

	private static void addMessages(ArrayList<GoPushMessage> list, JSONArray array) throws Exception {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(GoPushMessage.parse(array.getJSONObject(i)));
			}
		}
	}

	private void readLoop(InputStream input) {
		try {
			while (!closed) {
				String reply = readReply(input);
				// A "$N" header is followed by N body bytes and a CR LF, which the extra readReply
				// consumes; a "-" line ends the loop, and other lines are skipped.
				if (reply.startsWith("$")) {
					int length = Integer.parseInt(reply.substring(1));
					byte[] body = new byte[length];
					int read = 0;
					// read may return fewer bytes than asked, so it loops until the body is full.
					while (read < length) {
						int n = input.read(body, read, length - read);
						if (n < 0) {
							throw new EOFException();
						}
						read += n;
					}
					readReply(input);
					listener.onMessage(GoPushMessage.parse(new JSONObject(new String(body, "UTF-8"))));
				} else if (reply.startsWith("-")) {
					throw new IOException("server error " + reply);
				}
				// "+h" answers a heartbeat
			}
		} catch (Exception e) {
			// A read that fails because close shut the socket is not reported.
			if (!closed) {
				listener.onError(e, "GoPush read failed: " + e.getMessage());
			}
		}
		// When close() already ran, this call returns at once because closed is set.
		close();
	}

	/** One line without its CR LF. */
	private static String readReply(InputStream input) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		// Reads byte by byte up to LF and drops every CR; end of stream before the LF throws
		// EOFException.
		while ((c = input.read()) != '\n') {
			if (c < 0) {
				throw new EOFException();
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	/**
	 * Synchronized with close, so a write never uses a stream that close is clearing; after close,
	 * output is null and the write throws.
	 */
	private synchronized void write(String text) throws IOException {
		if (output == null) {
			throw new IOException("not connected");
		}
		output.write(text.getBytes("UTF-8"));
		output.flush();
	}

	/** Writes the text to the comet server; a failed write closes the connection. */
	public void send(String text) {
		try {
			write(text);
		} catch (IOException e) {
			Log.w(TAG, "send failed: " + e.getMessage());
			close();
		}
	}

	public void sendHeartbeat() {
		send("h");
	}

	/** Closes the connection once; the listener gets onClose. */
	public void close() {
		Socket s;
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
			connected = false;
			s = socket;
			socket = null;
			output = null;
		}
		// The heartbeat thread is only interrupted here; closing the socket makes the reader's
		// blocked read fail.
		if (heartbeatThread != null) {
			heartbeatThread.interrupt();
		}
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
		// onClose is called outside the lock.
		listener.onClose();
	}
}
