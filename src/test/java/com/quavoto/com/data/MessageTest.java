/*
 * Checks that Message copies its parameter map when built and exposes it through a read-only view
 * that still shows later put calls on the message.
 */
package com.quavoto.com.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MessageTest {

	@Test
	public void keepsACopyOfItsParameters() {
		Map param = new HashMap();
		param.put("name", "x");
		Message message = new Message("err.key", param, false);
		param.put("late", "y");
		Map view = message.getParamMap();
		message.put("count", "2");

		assertFalse(message.isResource());
		// Size 2 means the late entry added to the caller's map was not seen, while count, put
		// through the message, was.
		assertEquals(2, view.size());
		assertEquals("err.key" + view, message.toString());
		try {
			view.put("other", "z");
			fail("the parameter view was writable");
		} catch (UnsupportedOperationException expected) {
		}
	}
}
