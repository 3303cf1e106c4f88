/*
 * Sends a file as a PUT body on a new thread for each call, then posts status, status text and
 * body to the main thread as one event. Calls share no state. Error responses still deliver their
 * body, and an exception delivers its text as the status text.
 */
package com.zalrevan.b4a;

import anywheresoftware.b4a.BA;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * HTTP requests in the background. The answer is raised on the main thread as
 * <event>_response(status, statusText, body); a failed request gives status 0.
 */
@BA.ShortName("AsyncHttp")
public class AsyncHttp {
	public void PUTfile(BA ba, String url, String path, String contentType, String EventName, String tag) {
		// The event name is lower-cased before the suffix is added, so "Up" raises up_response.
		String event = EventName.toLowerCase(BA.cul) + "_response";
		new Thread(() -> {
			// Starts at 0 and stays 0 if the request fails before a response code is read.
			int status = 0;
			String statusText, body = "";
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setRequestMethod("PUT");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", contentType);
				try (OutputStream out = c.getOutputStream()) {
					Files.copy(Paths.get(path), out);
				}
				status = c.getResponseCode();
				statusText = c.getResponseMessage();
				// Codes of 400 and above are read from the error stream, so a 404 or 500 still
				// delivers the server's body.
				try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					// The error stream can be null when there is no body, and the body then stays
					// "".
					if (in != null)
						in.transferTo(b);
					body = b.toString(StandardCharsets.UTF_8.name());
				}
			} catch (Exception e) {
				// The exception's text becomes the status text, and status keeps whatever value it
				// had reached.
				statusText = e.toString();
			}
			final int s = status;
			final String t = statusText, b = body;
			// Raised through the main-thread handler, so the module's event sub never runs on this
			// worker thread.
			BA.handler.post(() -> ba.raiseEvent(this, event, s, t, b));
		}).start();
	}
}
