package com.SolsaNia;

import com.tencent.imsdk.IMCloud;

import org.junit.After;
import org.junit.Before;

import appserver.AppServer;

/** Each test gets a fresh server stand-in, reached through the proxy setting, and a fresh IM cloud. */
public abstract class WithServer {

	protected AppServer server;

	@Before
	public void startServer() {
		// The IM cloud is reset before the server starts, so no IM state carries over between
		// tests.
		IMCloud.reset();
		server = AppServer.start();
		server.useAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
		// answers still on their way (now failures) reach their screens in this test, not in the next one
		Support.settle();
	}
}
