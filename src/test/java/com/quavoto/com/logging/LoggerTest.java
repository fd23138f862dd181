/*
 * Checks the logging package by writing to files in a temporary folder and reading them back: the
 * static Logger front with level maps and ${} path expansion, a request dump that leaves out two
 * named session attributes, and a GeneralLogger subclass that formats SQL with bound values and
 * LDAP modification items and attributes.
 */
package com.quavoto.com.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Level;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A subclass logging its own types, as GeneralLogger's protected members are meant for. */
	static class DirectoryLogger extends GeneralLogger {
		/**
		 * Passes the folder, file name and map from log type to level straight to GeneralLogger.
		 */
		DirectoryLogger(String filePath, String fileName, Map logLevel) {
			super(filePath, fileName, logLevel);
		}
	}

	private String read(String fileName) throws IOException {
		return new String(Files.readAllBytes(new File(folder.getRoot(), fileName).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void staticFrontWritesFilteredLinesToTheFolderFile() throws Exception {
		// The init path below names this property in ${}, so the log file is expected under logs
		// in the temporary folder.
		System.setProperty("logger.test.dir", folder.getRoot().getPath());
		Map levels = new HashMap();
		// Only type com is set, at INFO, so debug calls are dropped and isDebugEnabled is false.
		levels.put("com", Level.INFO);
		Logger.init("${logger.test.dir}/logs", "front.log", levels);

		Logger.debug("dropped debug");
		Logger.info("kept info");
		Logger.warn("kept warn", new IllegalStateException("boom"));
		Logger.error(new RuntimeException("failed"));

		String log = read("logs/front.log");
		// An entry reads <timestamp [thread]><level padded to five><[type]text then a signed
		// number in parentheses> message> followed by a newline; the pattern pins the first line
		// kept.
		assertTrue(log, log.matches("(?s)<\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[main\\]><INFO ><\\[com\\][^>]*\\(-?\\d+\\)> kept info>\n.*"));
		// A throwable follows the message on a new line, and its stack frames begin with a tab and
		// a space before at.
		assertTrue(log, log.contains("<WARN ><[com]kept warn\njava.lang.IllegalStateException: boom\n\t at "));
		// Logging only a throwable leaves the message empty, so the exception line starts right
		// after the type tag.
		assertTrue(log, log.contains("<ERROR><[com]\njava.lang.RuntimeException: failed\n"));
		assertFalse(log, log.contains("dropped debug"));
		assertFalse(Logger.isDebugEnabled());
		assertTrue(Logger.isInfoEnabled());
	}

	@Test
	public void levelMapGivesTheLowestLevelAndNoMapFiltersNothing() throws Exception {
		// A null level map filters nothing, so debug lines are written and trace counts as
		// enabled.
		Logger.init(folder.getRoot().getPath(), "none.log", null);
		Logger.debug("debug without levels");
		assertTrue(read("none.log").contains("debug without levels"));
		assertTrue(Logger.isTraceEnabled());

		Map levels = new HashMap();
		levels.put("a", Level.WARN);
		levels.put("b", Level.DEBUG);
		// With several types the front takes the lowest level: DEBUG from b is below WARN from a,
		// so debug is written but trace stays off.
		Logger.init(folder.getRoot().getPath(), "lowest.log", levels);
		Logger.debug("debug at lowest");
		assertTrue(read("lowest.log").contains("debug at lowest"));
		assertTrue(Logger.isDebugEnabled());
		assertFalse(Logger.isTraceEnabled());
	}

	@Test
	public void requestIsLoggedWithoutHiddenSessionAttributes() throws Exception {
		Logger.init(folder.getRoot().getPath(), "request.log", null);
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		// SESSIONS turns on session handling, needed for getSession(true) below.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/app");
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest request, HttpServletResponse response) {
				request.setAttribute("requestAttr", "r1");
				HttpSession session = request.getSession(true);
				session.setAttribute("cart", "3 items");
				// These two names are expected to be left out of the dump; both values contain
				// secret so one check covers them.
				session.setAttribute("S_USER_INFO", "secret user");
				session.setAttribute("_AUTH_SESSION_MANAGER", "secret manager");
				// Logging the request writes headers, parameters, request attributes and session
				// attributes in labelled sections.
				Logger.info(request);
			}
		}), "/*");
		server.setHandler(context);
		server.start();
		try {
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/app/page?p=v").openConnection();
			connection.setRequestProperty("X-Test", "hdr");
			// Waiting for 200 means the servlet has run and logged before the server stops and the
			// file is read.
			assertEquals(200, connection.getResponseCode());
		} finally {
			server.stop();
		}

		String log = read("request.log");
		assertTrue(log, log.contains("Name : X-Test\tValue : hdr\n"));
		assertTrue(log, log.contains("# REQUEST PARAMETER LIST\nName : p\tValue : v\n"));
		assertTrue(log, log.contains("Name : requestAttr\tValue : r1\n"));
		assertTrue(log, log.contains("# Session ATTRIBUTE LIST\n"));
		assertTrue(log, log.contains("Name : cart\tValue : 3 items\n"));
		assertFalse(log, log.contains("secret"));
	}

	@Test
	public void subclassLogsSqlAndLdapTypesFromTrace() throws Exception {
		Map levels = new HashMap();
		levels.put("sql", Level.TRACE);
		levels.put("ldap", Level.INFO);
		// sql is set to TRACE and ldap to INFO; each call below names its type and level.
		DirectoryLogger logger = new DirectoryLogger(folder.getRoot().getPath(), "types.log", levels);

		// Each ? is filled in order: strings in single quotes, numbers bare, null as null, and the
		// ? inside 'x?' is not taken as a placeholder.
		logger.log("sql", "find", "select * from t where a=? and b=? and c=?", new Object[] {"x?", Integer.valueOf(5), null}, Level.TRACE);
		ModificationItem item = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("mail", "jo@example.com"));
		// The null entry adds nothing; the block holds the item's toString between newlines.
		logger.log("ldap", new ModificationItem[] {item, null}, Level.INFO);
		// Attributes print as name: value lines.
		logger.log("ldap", new BasicAttributes("cn", "Jo"), Level.WARN);
		// DEBUG is below ldap's INFO, so this entry is dropped.
		logger.log("ldap", "dropped ldap", Level.DEBUG);

		String log = read("types.log");
		assertTrue(log, log.contains("<TRACE><[sql]"));
		assertTrue(log, log.contains(" find\nselect * from t where a='x?' and b=5 and c=null>"));
		assertTrue(log, log.contains("\n" + item + "\n>"));
		assertTrue(log, log.contains("\ncn: Jo\n>"));
		assertFalse(log, log.contains("dropped ldap"));
		assertTrue(logger.isTraceEnabled("sql"));
		assertFalse(logger.isDebugEnabled("ldap"));
	}
}
