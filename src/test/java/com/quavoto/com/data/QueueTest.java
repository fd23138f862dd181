/*
 * Exercises Queue as a first-in, first-out list with an insert at the front, removal from the
 * tail, search, and null from empty removals and peeks, plus a bounded form that evicts the oldest
 * item.
 */
package com.quavoto.com.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class QueueTest {

	@Test
	public void itemsLeaveInTheOrderTheyCame() {
		Queue queue = new Queue();
		queue.push("b");
		queue.push("c");
		queue.pushAtFront("a");
		queue.push("d");

		assertEquals(4, queue.size());
		// Search gives a zero-based position from the front: after pushAtFront the order is a, b,
		// c, d, so c is at 2; an absent item gives -1.
		assertEquals(2, queue.search("c"));
		assertEquals(-1, queue.search("z"));
		assertEquals(Arrays.asList(new Object[] {"a", "b", "c", "d"}), queue.copyQueueDatas());
		assertEquals("a", queue.peek());
		assertEquals("a", queue.pop());
		assertEquals("d", queue.popAtLast());
		queue.clear();
		assertTrue(queue.empty());
		assertNull(queue.pop());
		assertNull(queue.peek());
		assertNull(queue.popAtLast());
	}

	@Test
	public void boundedQueueDropsOldestToMakeRoom() {
		// With capacity 2, pushing c removes a, the oldest, leaving b then c.
		Queue queue = new Queue(2);
		queue.push("a");
		queue.push("b");
		queue.push("c");

		assertEquals(Arrays.asList(new Object[] {"b", "c"}), queue.copyQueueDatas());
	}
}
