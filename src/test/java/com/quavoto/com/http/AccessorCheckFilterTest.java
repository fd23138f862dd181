/*
 * Starts an embedded Jetty server on a free loopback port with AccessorCheckFilter in front of a
 * servlet answering "ok", then checks HTTP status codes for paths named in a properties bundle
 * written to a temporary folder. Each test calls start with a bundle name first, and stop shuts
 * the server down after every test.
 */
package com.quavoto.com.http;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AccessorCheckFilterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Server server;
	private int port;

	private void start(String configBundle) throws Exception {
		// Each entry maps a path to a comma-separated list of allowed hosts; an empty value lists
		// no host, so closed and the double-slash shut entry refuse every caller. The file sits in
		// the folder used as the context's resource base.
		Files.write(new File(folder.getRoot(), "check.properties").toPath(), ("/app/admin=127.0.0.1, localhost\n"
				+ "/app/other=otherhost.invalid\n" + "/app/closed=\n" + "/app//shut=\n").getBytes(StandardCharsets.ISO_8859_1));

		// Port 0 lets the system choose a free port, read back from the connector once the server
		// has started.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/app");
		context.setResourceBase(folder.getRoot().getPath());
		FilterHolder filter = new FilterHolder(AccessorCheckFilter.class);
		filter.setInitParameter(AccessorCheckFilter.PARAMNAME_BUNDLE, configBundle);
		// The filter sees REQUEST dispatches for every path in the context, before the servlet.
		context.addFilter(filter, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				response.getWriter().write("ok");
			}
		}), "/*");
		server.setHandler(context);
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@After
	public void stop() throws Exception {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Returns only the response code; disconnect runs however getResponseCode ends, including when
	 * it throws.
	 */
	private int status(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		try {
			return connection.getResponseCode();
		} finally {
			connection.disconnect();
		}
	}

	@Test
	public void listedPathsAnswerOnlyListedHosts() throws Exception {
		start("/check.properties");
		assertEquals(200, status("/app/admin"));
		assertEquals(403, status("/app/other"));
		assertEquals(403, status("/app/closed"));
		assertEquals(403, status("/app/shut"));
		assertEquals(200, status("/app/open"));
		assertEquals(400, status("/app/a^b"));
	}

	@Test
	public void variantFormsOfARefusedPathAreRefused() throws Exception {
		start("/check.properties");
		// Each variant names /app/other by another spelling: upper case, a doubled slash, a path
		// parameter, dot segments and a percent-encoded letter.
		String[] variants = {"/app/OTHER", "/app//other", "/app/other;jsessionid=1", "/app/x;a=1/../other",
				"/app/./other", "/app/%6fther"};
		for (int i = 0; i < variants.length; i++) {
			assertEquals(variants[i], 403, status(variants[i]));
		}
	}

	@Test
	public void missingBundleRestrictsNothing() throws Exception {
		// With no bundle at that name every request passes, even paths the bundle above refuses.
		start("/missing.properties");
		assertEquals(200, status("/app/other"));
		assertEquals(200, status("/app/closed"));
	}
}
