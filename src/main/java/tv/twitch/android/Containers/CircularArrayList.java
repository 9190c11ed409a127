/*
 * A fixed-capacity ring buffer exposed as a List, where index 0 is the oldest element kept. append
 * is the only way to add elements, get and set work by index, clear resets the buffer, and the
 * other mutators and iterator methods throw UnsupportedOperationException. start marks the oldest
 * slot, end marks the next slot to write, and count grows up to capacity and then stays there.
 */
package tv.twitch.android.Containers;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import org.jetbrains.annotations.NotNull;

public class CircularArrayList extends AbstractList<Object> implements RandomAccess {

    /**
     * Capacity must be positive, because append, get and set all take indices modulo capacity.
     */
    private int start, end, count, capacity;

    @NotNull
    private ArrayList buffer;

    public CircularArrayList(int capacity) {
        super();
        this.capacity = capacity;
        this.count = 0;
        this.start = 0;
        this.end = 0;
        // The buffer is filled with nulls up to capacity so that set can write to any slot.
        this.buffer = new ArrayList<>(Collections.nCopies(capacity, (Object) null));
    }

    // Once the buffer is full, each new element overwrites the oldest one.
    public void append(@NotNull List list) {
        // Example with capacity 3 and four elements: after three writes start is 0, end is 0 and
        // count is 3. The fourth sees end equal to start, moves start to 1, writes slot 0 and sets
        // end to 1, and count stays 3, so get(0) then reads slot 1.
        for(int i = 0; i < list.size(); i++) {
            // end equals start both when the buffer is empty and when it is full, and count > 0
            // tells the full case apart.
            if(this.count > 0 && this.end == this.start) {
                this.start = (this.start + 1) % this.capacity;
            }
            this.buffer.set(this.end, list.get(i));
            this.end = (this.end + 1) % this.capacity;
            if(this.count < this.capacity) {
                this.count++;
            }
        }
    }

    @Override
    public void add(int location, @NotNull Object object) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public boolean add(@NotNull Object object) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public boolean addAll(int location, @NotNull Collection collection) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void clear() {
        this.count = 0;
        this.start = 0;
        this.end = 0;
        // A fresh buffer of nulls drops the references to the old elements.
        this.buffer = new ArrayList<>(Collections.nCopies(capacity, (Object) null));
    }

    @Override
    @NotNull
    public Object get(int location) {
        if(location >= this.size()) {
            throw new IndexOutOfBoundsException();
        }

        // location counts from the oldest element and wraps around the end of the buffer.
        return this.buffer.get((this.start + location) % this.capacity);
    }

    @Override
    public int indexOf(@NotNull Object object) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public boolean isEmpty() {
        return this.size() == 0;
    }

    @Override
    @NotNull
    public Iterator iterator() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public int lastIndexOf(@NotNull Object object) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    @NotNull
    public ListIterator listIterator() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    @NotNull
    public ListIterator listIterator(int location) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    @NotNull
    public Object remove(int location) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    @NotNull
    public Object set(int location, @NotNull Object object) {
        if(location >= this.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Returns the element that was in the slot before, as List.set requires.
        return this.buffer.set((this.start + location) % this.capacity, object);
    }

    @Override
    public int size() {
        return this.count;
    }

    @Override
    @NotNull
    public List<Object> subList(int start, int end) {
        throw new UnsupportedOperationException("Not implemented");
    }
}
