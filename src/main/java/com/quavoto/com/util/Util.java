package com.quavoto.com.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

public class Util {

	private static final Pattern ENV_REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}");

	/**
	 * Each ${NAME} becomes the environment variable NAME, else the system property NAME. A name
	 * with neither stays as written.
	 */
	public static String parseEnvValue(String value) {
		Matcher matcher = ENV_REFERENCE.matcher(value);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String name = matcher.group(1);
			String replacement = System.getenv(name);
			if (replacement == null) {
				replacement = System.getProperty(name, matcher.group());
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * Closes the enumeration; null is ignored and a NamingException from close is printed.
	 */
	public static void release(NamingEnumeration enumeration) {
		if (enumeration != null) {
			try {
				enumeration.close();
			} catch (NamingException e) {
				e.printStackTrace();
			}
		}
	}
}
