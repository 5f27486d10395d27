package com.zalrabex;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/** Starts the server stand-in before the tests and stops it after. */
public class StubServerListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		StubServer.start(80);
	}

	@Override
	public void testRunFinished(Result result) {
		StubServer.stop();
	}
}
