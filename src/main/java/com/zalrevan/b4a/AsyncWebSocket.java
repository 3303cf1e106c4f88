/*
 * Wraps one WebSocket client at a time and posts its open, text and close callbacks to the main
 * thread as events named from the prefix given to Initialize. Initialize must run before Connect,
 * because raise reads the stored BA and prefix. Connect and Close both replace the client field
 * first, so callbacks from a replaced client raise no _closed event.
 */
package com.zalrevan.b4a;

import anywheresoftware.b4a.BA;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * A WebSocket client whose events reach the module on the main thread: <event>_connected,
 * <event>_textmessage(message) and <event>_closed(reason).
 */
@BA.ShortName("AsyncWebSocket")
public class AsyncWebSocket {
	private BA ba;
	private String eventName;
	private WebSocketClient client;

	public void Initialize(BA ba, String EventName) {
		this.ba = ba;
		this.eventName = EventName.toLowerCase(BA.cul);
	}

	private void raise(String event, Object... params) {
		// Posts to the main thread because the library calls these methods on its own threads.
		BA.handler.post(() -> ba.raiseEvent(this, eventName + event, params));
	}

	/** Connects in the background; a failed connection raises _closed with the reason. */
	public void Connect(String url) throws Exception {
		// Drops any earlier client first, so only one connection is live.
		Close();
		client = new WebSocketClient(new URI(url)) {
			public void onOpen(ServerHandshake handshake) {
				raise("_connected");
			}

			public void onMessage(String message) {
				raise("_textmessage", message);
			}

			public void onClose(int code, String reason, boolean remote) {
				// Close nulls the field before closing, so a client that was closed locally or
				// replaced sees a mismatch here and raises nothing.
				if (client == this)
					raise("_closed", reason);
			}

			public void onError(Exception e) {
				// Errors are only logged, and any event comes from onClose.
				BA.LogInfo("WebSocket: " + e);
			}
		};
		client.connect();
	}

	public boolean getConnected() {
		return client != null && client.isOpen();
	}

	public void SendText(String text) {
		// Text sent while no connection is open is silently dropped.
		if (getConnected())
			client.send(text);
	}

	public void Close() {
		WebSocketClient c = client;
		// Cleared before closing so the onClose check at the top no longer matches and no _closed
		// event is raised.
		client = null;
		if (c != null)
			c.close();
	}
}
