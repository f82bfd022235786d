/*
 * A fixed-capacity ring buffer over an array: head marks the oldest element, tail marks the next
 * slot to write, and both wrap modulo capacity. Free slots hold null, which lets size tell a full
 * queue from an empty one when head equals tail. add and remove throw when full or empty, while
 * offer returns false and poll returns null. The iterator, removal by object, retainAll and typed
 * toArray are not supported.
 */
package com.belvizo.blockBreaker.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;

public class LoopQueue<E> implements Queue<E> {
    /**
     * Capacity is fixed by the constructor array, and a slot is null while free.
     */
    E[] items;
    /**
     * Index of the oldest element, moved forward by remove and poll.
     */
    int head = 0;
    /**
     * Index where the next add writes.
     */
    int tail = 0;

    boolean isDebuging = false;

    @SuppressWarnings("unchecked")
    public LoopQueue(int size) {
        // A size of zero or less throws before any array is made.
        Log.asset(size > 0, "invalid queue size");

        items = (E[]) new Object[size];
        clear();
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        for (Iterator<? extends E> it = c.iterator(); it.hasNext();) {
            add(it.next());
        }
        // True when elements were added; a full queue throws partway.
        return !c.isEmpty();
    }

    @Override
    public void clear() {
        // Nulling every slot is needed because size and peek read emptiness from a null head slot.
        for (int i = 0; i < items.length; i++) {
            items[i] = null;
        }

        tail = 0;
        head = 0;
    }

    @Override
    public boolean contains(Object o) {
        for (int i = 0; i < items.length; i++) {
            // Compared with equals; it scans free slots too.
            if (items[i] == o || (o != null && o.equals(items[i]))) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        // An empty collection gives true.
        for (Iterator<?> it = c.iterator(); it.hasNext();) {
            Object object = it.next();
            if (contains(object) == false) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public Iterator<E> iterator() {
        throw new RuntimeException("unimplement function.");
    }

    @Override
    public boolean remove(Object o) {
        throw new RuntimeException("unimplement function.");
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        for (Iterator<?> it = c.iterator(); it.hasNext();) {
            remove(it.next());
        }

        return false;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new RuntimeException("unimplement function.");
    }

    @Override
    public int size() {
        // head == tail means either empty or full; a filled head slot tells them apart
        if (tail == head && items[head] != null) {
            return items.length;
        }
        // With capacity 4, head 3 and tail 1, this gives (1+4-3)%4 = 2 elements, in slots 3 and 0.
        return (tail + items.length - head) % items.length;
    }

    @Override
    public Object[] toArray() {
        int size = size();
        Object[] array = new Object[size];
        for (int i = 0; i < array.length; i++) {
            // Copies oldest first, wrapping at the end: with head 3, capacity 4 and size 2, it
            // reads slots 3 then 0.
            int index = (head + i) % items.length;
            array[i] = items[index];
        }
        return array;
    }

    @Override
    public <T> T[] toArray(T[] a) {
        throw new RuntimeException("unimplement function.");
    }

    @Override
    public boolean add(E e) {
        // Wraps to slot 0 after the last slot: with capacity 4, tail 3 becomes 0.
        int futureTail = (tail + 1) % items.length;

        if (size() >= items.length) {
            throw new IllegalStateException("queue is full.");
        }

        // Filling the last free slot makes tail equal head, with a non-null head slot, which size
        // reads as full.
        items[tail] = e;
        tail = futureTail;

        return true;
    }

    @Override
    public boolean offer(E e) {
        // The full-queue exception is logged and turned into false.
        try {
            add(e);
        } catch (IllegalStateException exception) {
            Log.e(exception.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public E remove() {
        if (isEmpty()) {
            throw new RuntimeException("queue is empty.");
        }

        E item = items[head];
        // Nulling the slot keeps size correct once head catches up with tail.
        items[head] = null;
        head = (head + 1) % items.length;

        return item;
    }

    @Override
    public E poll() {
        E item = null;

        // An empty queue returns null and leaves head in place.
        if (!isEmpty()) {
            item = items[head];
            items[head] = null;
            head = (head + 1) % items.length;
        }

        return item;
    }

    @Override
    public E element() {
        // An empty queue shows up as a null peek and is turned into an exception here.
        E item = peek();
        if (item == null) {
            throw new RuntimeException("queue is empty");
        }
        return item;
    }

    @Override
    public E peek() {
        // An empty queue's head slot is null, so this returns null instead of throwing.
        return items[head];
    }

    public int capacity() {
        return items.length;
    }

    public void debug() {
        if (!isDebuging) {
            return;
        }

        int size = size();
        System.out.println("---------------------size:" + size());
        System.out.println("head:" + head + "  tail:" + tail);
        for (int i = 0; i < size; i++) {
            int actualIndex = (i + head) % items.length;
            E e = items[actualIndex];
            System.out.print(e.toString() + "  \n");
        }
    }
}
