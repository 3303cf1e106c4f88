// Stand-in for the vendor's server, written from the app's calls: it hands out pairing codes, pairs
// devices, checks their credentials on the "device" and "devsync" channels, keeps and prints what
// devices send, opens and closes a device's web view, and answers what it cannot read with an
// "error" event. Run: mvn -q compile exec:java -Dexec.classpathScope=compile
// -Dexec.mainClass=vendorserver.VendorServer -Dexec.args=PORT
// then type "code" for a pairing code, "webview ID on|off" to open or close a device's web view.
package vendorserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VendorServer extends WebSocketServer {
	private final SecureRandom random = new SecureRandom();
	private final Set<String> codes = Collections.synchronizedSet(new HashSet<>());
	private final Map<String, String> secrets = new ConcurrentHashMap<>();
	private final Map<String, WebSocket> deviceChannels = new ConcurrentHashMap<>();
	/** The records and messages kept from devices, each as "id: text". */
	public final List<String> kept = Collections.synchronizedList(new ArrayList<>());

	public VendorServer(int port) {
		super(new InetSocketAddress("127.0.0.1", port));
		setReuseAddr(true);
	}

	public static void main(String[] args) throws Exception {
		VendorServer server = new VendorServer(Integer.parseInt(args.length > 0 ? args[0] : "8080"));
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] w = line.trim().split("\\s+");
			if (w[0].equals("code"))
				server.newPairCode();
			else if (w[0].equals("webview") && w.length == 3)
				System.out.println(server.setWebView(w[1], w[2].equals("on")) ? "sent" : "device not connected");
		}
	}

	@Override
	public void onStart() {
		System.out.println("Vendor server stand-in on ws://127.0.0.1:" + getPort());
	}

	/** A new single-use pairing code, printed as well. */
	public String newPairCode() {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.add(code);
		System.out.println("pair code: " + code);
		return code;
	}

	/** Tells a connected device that a viewer opened or closed its web view. */
	public boolean setWebView(String id, boolean active) throws JSONException {
		WebSocket ws = deviceChannels.get(id);
		if (ws == null || !ws.isOpen())
			return false;
		ws.send(new JSONObject().put("event", "webview").put("active", active).toString());
		return true;
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		deviceChannels.values().remove(conn);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		System.out.println("error: " + ex);
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		try {
			handle(conn, new JSONObject(text), text);
		} catch (JSONException e) {
			error(conn, "cannot read: " + text);
		}
	}

	private void handle(WebSocket conn, JSONObject m, String text) throws JSONException {
		String channel = m.optString("channel"), event = m.optString("event");
		String id = conn.getAttachment();
		if (event.equals("authenticate")) {
			// the devsync channel names the device under an empty key
			String claimed = m.has("id") ? m.optString("id") : m.optString("");
			boolean ok = !m.optString("secret").isEmpty() && m.optString("secret").equals(secrets.get(claimed));
			conn.setAttachment(ok ? claimed : null);
			if (ok && channel.equals("device"))
				deviceChannels.put(claimed, conn);
			System.out.println(claimed + " authenticates on " + channel + ": " + (ok ? "accepted" : "refused"));
			conn.send(new JSONObject().put("event", "authenticate").put("status", ok ? "" : "invalid credentials").toString());
		} else if (channel.equals("device") && event.equals("pair")) {
			pair(conn, m);
		} else if (id != null && (channel.equals("devsync") && (event.equals("trip") || event.equals("log") || event.equals("endtrip"))
				|| channel.equals("device") && event.equals("location"))) {
			kept.add(id + ": " + text);
			System.out.println(id + ": " + text);
		} else {
			error(conn, id == null ? "not authenticated" : "cannot read: " + text);
		}
	}

	private void pair(WebSocket conn, JSONObject m) throws JSONException {
		JSONObject answer = new JSONObject().put("event", "pair");
		String id = m.optString("id");
		if (!id.isEmpty() && codes.remove(m.optString("code"))) {
			String secret = Long.toHexString(random.nextLong());
			secrets.put(id, secret);
			String name = "Device " + id;
			answer.put("status", "").put("id", id).put("secret", secret).put("settings", new JSONObject().put("name", name))
					.put("message", "This device is now paired as " + name + ".");
			System.out.println(id + " paired with code " + m.optString("code"));
		} else {
			answer.put("status", "invalid code").put("message", "The pair code " + m.optString("code") + " is not valid.")
					.put("url", "https://www.vendor.example/troubleshoot");
		}
		conn.send(answer.toString());
	}

	private void error(WebSocket conn, String error) {
		conn.send("{\"event\":\"error\",\"error\":" + JSONObject.quote(error) + "}");
	}
}
