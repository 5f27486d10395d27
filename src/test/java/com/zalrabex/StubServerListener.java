package com.zalrabex;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/** Starts the server stand-in before the tests and stops it after. */
public class StubServerListener extends RunListener {

	private static boolean handlers;

	@Override
	public void testRunStarted(Description description) throws Exception {
		StubServer.start(80);
		// As on Android, URLConnection.getContent() gives the body stream (the JDK would decode images).
		if (!handlers) {
			handlers = true;
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		}
	}

	@Override
	public void testRunFinished(Result result) {
		StubServer.stop();
	}
}
