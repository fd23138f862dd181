/*
 * Checks that InsensitiveKeyMap treats String keys differing only in case as one key, while other
 * key types still match exactly, running the same checks under the default locale and again under
 * a Turkish one.
 */
package com.quavoto.com.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class InsensitiveKeyMapTest {

	private void assertKeysIgnoreCase() {
		Map map = new InsensitiveKeyMap();
		map.put("/App/ID", "first");
		map.put("/app/id", "second");
		map.put(Integer.valueOf(7), "number");

		// The two puts differing only in case collapse into one entry with the later value, so
		// size counts that entry plus the Integer key.
		assertEquals(2, map.size());
		assertEquals("second", map.get("/APP/Id"));
		assertTrue(map.containsKey("/app/ID"));
		assertEquals("number", map.get(Integer.valueOf(7)));
		assertEquals("second", map.remove("/APP/ID"));
		assertFalse(map.containsKey("/app/id"));
	}

	@Test
	public void stringKeysMatchIgnoringCaseInAnyLocale() {
		assertKeysIgnoreCase();
		Locale locale = Locale.getDefault();
		// Turkish cases dotted and dotless i differently, so the run here catches case folding
		// that depends on locale; finally restores the old default for later tests.
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			assertKeysIgnoreCase();
		} finally {
			Locale.setDefault(locale);
		}
	}
}
