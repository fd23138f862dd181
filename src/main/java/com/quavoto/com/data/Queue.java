/*
 * A Vector-backed FIFO list where push appends at the tail and pop takes from the head. The two
 * ends can also be used the other way round through pushAtFront and popAtLast. An optional
 * capacity makes push discard the oldest items rather than grow.
 */
package com.quavoto.com.data;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class Queue implements Serializable {
    private static final long serialVersionUID = 709767138775609742L;

    private List queue;
    /**
     * -1 means unbounded; only Queue(int) sets a bound.
     */
    private int capacity = -1;

    public Queue() {
        this.queue = new Vector();
    }

    public Queue(int size) {
        // size is also the Vector's initial capacity, so a negative size throws
        // IllegalArgumentException here.
        this.queue = new Vector(size);
        this.capacity = size;
    }

    public boolean empty() {
        if (this.queue.size() == 0) {
            return true;
        }
        return false;
    }

    public int size() {
        return this.queue.size();
    }

    public Object peek() {
        if (empty()) {
            return null;
        }
        return this.queue.get(0);
    }

    /**
     * Returns null on an empty queue, which a caller cannot tell apart from a stored null item.
     */
    public Object pop() {
        if (empty()) {
            return null;
        }

        Object item = this.queue.get(0);
        this.queue.remove(0);

        return item;
    }

    /**
     * Trimming runs before the add, down to capacity - 1 items, so a bounded queue holds at most
     * capacity items. With capacity 2 the third push drops the oldest first.
     */
    public Object push(Object item) {
        if (this.capacity != -1) {
            if (this.queue.size() >= this.capacity) {
                // drop the oldest items to make room for the new one
                while (this.queue.size() >= this.capacity) {
                    this.queue.remove(0);
                }
            }
        }
        this.queue.add(item);
        return item;
    }

    /**
     * Ignores capacity, so a bounded queue can grow past its bound through this method.
     */
    public Object pushAtFront(Object item) {
        this.queue.add(0, item);
        return item;
    }

    public Object popAtLast() {
        if (empty()) {
            return null;
        }

        int idx = this.queue.size() - 1;
        Object item = this.queue.get(idx);
        this.queue.remove(idx);

        return item;
    }

    /**
     * Vector.clone is shallow: changing the returned list leaves the queue alone, but the items
     * themselves are shared.
     */
    public List copyQueueDatas() {
        return (List) ((Vector) this.queue).clone();
    }

    /**
     * Returns the position counted from the head, so 0 is the item the next pop returns, or -1
     * when no element equals item.
     */
    public int search(Object item) {
        if (item == null) throw new NullPointerException("item is null");
        int size = this.queue.size();
        int result = -1;

        for (int i = 0; i < size; i++) {
            if (item.equals(this.queue.get(i))) {
                result = i;
                break;
            }
        }
        return result;
    }

    public void clear() {
        this.queue.clear();
    }
}
