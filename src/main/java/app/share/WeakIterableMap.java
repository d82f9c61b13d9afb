/*
 * Insertion-ordered map stored as a doubly linked list of nodes with linear key lookup, whose
 * iterators keep working when entries are removed during iteration. Each iterator handed out is
 * recorded as a key of a WeakHashMap, so iterators nobody references can be garbage collected.
 * remove notifies every recorded iterator before unlinking the node, letting it step past the
 * removed entry. put never replaces the value of an existing key, and entries cannot be changed.
 */
package app.share;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class WeakIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    /**
     * Kept in step by addNode and remove so size() needs no walk.
     */
    private int count = 0;
    private Node<K, V> head;
    /**
     * Keys are the live iterators; the Boolean value is never read. Weak keys let a collected
     * iterator drop out of the removal callbacks.
     */
    private WeakHashMap<EntryRemovalListener<K, V>, Boolean> iterators = new WeakHashMap<>();
    private Node<K, V> tail;

    interface EntryRemovalListener<K, V> {
        void onEntryRemoved(Node<K, V> entry);
    }

    /**
     * Linear scan from the eldest entry using the stored key's equals; returns null when no key
     * matches.
     */
    protected Node<K, V> findNode(K key) {
        Node<K, V> node = this.head;
        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }
        return node;
    }

    /**
     * An existing key keeps its value, which is returned; otherwise a new node is appended and
     * null returned. Example: put(a,1) then put(a,2) returns 1 and a still maps to 1.
     */
    public V put(K key, V value) {
        Node<K, V> node = findNode(key);
        if (node != null) {
            return node.value;
        }
        addNode(key, value);
        return null;
    }

    protected Node<K, V> addNode(K key, V value) {
        Node<K, V> newNode = new Node<>(key, value);
        this.count++;
        // On an empty list the new node becomes both head and tail.
        if (this.tail == null) {
            this.tail = newNode;
            this.head = this.tail;
            return newNode;
        }
        this.tail.next = newNode;
        newNode.prev = this.tail;
        this.tail = newNode;
        return newNode;
    }

    public V remove(K key) {
        Node<K, V> toRemove = findNode(key);
        if (toRemove == null) {
            return null;
        }
        this.count--;
        // Iterators are told before the node is unlinked, so they can still follow its prev and
        // next links to step past it.
        if (!this.iterators.isEmpty()) {
            for (EntryRemovalListener<K, V> iterator : this.iterators.keySet()) {
                iterator.onEntryRemoved(toRemove);
            }
        }
        // A removed head passes head to its successor, and below a removed tail passes tail to its
        // predecessor; removing the only node empties both.
        if (toRemove.prev != null) {
            toRemove.prev.next = toRemove.next;
        } else {
            this.head = toRemove.next;
        }
        if (toRemove.next != null) {
            toRemove.next.prev = toRemove.prev;
        } else {
            this.tail = toRemove.prev;
        }
        // The detached node keeps no links into the list.
        toRemove.next = null;
        toRemove.prev = null;
        return toRemove.value;
    }

    public int size() {
        return this.count;
    }

    @Override // java.lang.Iterable
    public Iterator<Map.Entry<K, V>> iterator() {
        // The end is the tail captured now, so entries added later are not visited; on an empty
        // map hasNext is false at once.
        ForwardIterator<K, V> forwardIterator = new ForwardIterator<>(this.head, this.tail);
        this.iterators.put(forwardIterator, false);
        return forwardIterator;
    }

    public Iterator<Map.Entry<K, V>> descendingIterator() {
        // Walks from tail to head; the head captured now is the last entry visited.
        ReverseIterator<K, V> iterator = new ReverseIterator<>(this.tail, this.head);
        this.iterators.put(iterator, false);
        return iterator;
    }

    /**
     * Unlike the two bounded iterators, this one follows live links with no fixed end, so entries
     * appended later are visited.
     */
    public WeakIterator weakIterator() {
        WeakIterator iterator = new WeakIterator();
        this.iterators.put(iterator, false);
        return iterator;
    }

    /**
     * Null on an empty map, as is newest.
     */
    public Map.Entry<K, V> eldest() {
        return this.head;
    }

    public Map.Entry<K, V> newest() {
        return this.tail;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        // Compares sizes, then walks both maps in insertion order comparing entries; order counts,
        // so the same pairs inserted in a different order are unequal.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WeakIterableMap)) {
            return false;
        }
        WeakIterableMap other = (WeakIterableMap) obj;
        if (size() != other.size()) {
            return false;
        }
        // Each of these iterators is also registered in the weak iterator set until it is
        // collected.
        Iterator<Map.Entry<K, V>> iterator = iterator();
        Iterator otherIterator = other.iterator();
        while (true) {
            if (!iterator.hasNext() || !otherIterator.hasNext()) {
                break;
            }
            Map.Entry<K, V> next = iterator.next();
            Object otherNext = otherIterator.next();
            if ((next == null && otherNext != null) || (next != null && !next.equals(otherNext))) {
                return false;
            }
        }
        return !iterator.hasNext() && !otherIterator.hasNext();
    }

    @Override // java.lang.Object
    public String toString() {
        // Example: entries a=1 then b=2 give "[a=1, b=2]"; an empty map gives "[]".
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Walks the list through live links. current is the entry last returned; atHead means the next
     * step starts from head, either because nothing was returned yet or because the removed entry
     * had no predecessor.
     */
    public class WeakIterator implements EntryRemovalListener<K, V>, Iterator {
        private Node<K, V> current;
        private boolean atHead = true;

        private WeakIterator() {
        }

        @Override // app.share.WeakIterableMap.EntryRemovalListener
        public void onEntryRemoved(Node<K, V> entry) {
            // When the last returned entry is removed, it steps back to its predecessor so the
            // next call yields the removed entry's successor. Example: list a,b,c with current b;
            // removing b sets current to a, and the next call returns c.
            if (entry == this.current) {
                this.current = this.current.prev;
                this.atHead = this.current == null;
            }
        }

        @Override // java.util.Iterator
        public boolean hasNext() {
            // Before the first step this is true for a non-empty list; afterwards it is true when
            // the current entry has a successor.
            return this.atHead ? WeakIterableMap.this.head != null : this.current != null && this.current.next != null;
        }

        public Map.Entry<K, V> nextEntry() {
            if (this.atHead) {
                this.atHead = false;
                this.current = WeakIterableMap.this.head;
            } else {
                // Past the end this yields null rather than throwing NoSuchElementException.
                this.current = this.current != null ? this.current.next : null;
            }
            return this.current;
        }

        @Override // java.util.Iterator
        public Map.Entry<K, V> next() {
            return nextEntry();
        }
    }

    /**
     * Shared logic for the bounded iterators: next is the entry to return next and end the last
     * one to return, both fixed at creation. Subclasses set the direction through nextOf and
     * prevOf, so removal handling is written once.
     */
    static abstract class LinkedIterator<K, V> implements EntryRemovalListener<K, V>, Iterator {
        Node<K, V> next;

        abstract Node<K, V> nextOf(Node<K, V> node);

        abstract Node<K, V> prevOf(Node<K, V> node);

        LinkedIterator(Node<K, V> next, Node<K, V> end) {
            this.end = end;
            this.next = next;
        }

        Node<K, V> end;

        @Override // java.util.Iterator
        public boolean hasNext() {
            return this.next != null;
        }

        @Override // app.share.WeakIterableMap.EntryRemovalListener
        public void onEntryRemoved(Node<K, V> entry) {
            // Removing an entry that is both pending and the end stops the iteration. A removed
            // end moves one step back toward the start; a removed pending entry is replaced by its
            // successor. Example: forward over a,b,c with next at b; removing b sets next to c,
            // since b's links are still intact during the callback.
            if (this.end == entry && entry == this.next) {
                this.next = null;
                this.end = null;
            }
            if (this.end == entry) {
                this.end = prevOf(this.end);
            }
            if (this.next == entry) {
                this.next = followingNode();
            }
        }

        private Node<K, V> followingNode() {
            // Stops after the end entry, so a bounded iterator ignores nodes appended after it was
            // created.
            if (this.next == this.end || this.end == null) {
                return null;
            }
            return nextOf(this.next);
        }

        /**
         * Returns the pending entry and precomputes the following one; past the end it returns
         * null rather than throwing.
         */
        public Map.Entry<K, V> advance() {
            Node<K, V> result = this.next;
            this.next = followingNode();
            return result;
        }

        @Override // java.util.Iterator
        public Map.Entry<K, V> next() {
            return advance();
        }
    }

    static class ForwardIterator<K, V> extends LinkedIterator<K, V> {
        /**
         * Starts at the head and ends at the tail given by iterator().
         */
        ForwardIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override // app.share.WeakIterableMap.LinkedIterator
        Node<K, V> prevOf(Node<K, V> node) {
            return node.prev;
        }

        @Override // app.share.WeakIterableMap.LinkedIterator
        Node<K, V> nextOf(Node<K, V> node) {
            return node.next;
        }
    }

    /**
     * Swaps the link directions: nextOf follows prev and prevOf follows next, so the shared logic
     * walks from tail to head.
     */
    static class ReverseIterator<K, V> extends LinkedIterator<K, V> {
        ReverseIterator(Node<K, V> last, Node<K, V> expectedEnd) {
            super(last, expectedEnd);
        }

        @Override // app.share.WeakIterableMap.LinkedIterator
        Node<K, V> prevOf(Node<K, V> node) {
            return node.next;
        }

        @Override // app.share.WeakIterableMap.LinkedIterator
        Node<K, V> nextOf(Node<K, V> node) {
            return node.prev;
        }
    }

    /**
     * List node that is also the public Map.Entry; key and value are final, so setValue always
     * throws.
     */
    static class Node<K, V> implements Map.Entry<K, V> {
        final K key;
        Node<K, V> next;
        Node<K, V> prev;
        final V value;

        Node(K k, V v) {
            this.key = k;
            this.value = v;
        }

        @Override // java.util.Map.Entry
        public K getKey() {
            return this.key;
        }

        @Override // java.util.Map.Entry
        public V getValue() {
            return this.value;
        }

        @Override // java.util.Map.Entry
        public V setValue(V v) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override // java.lang.Object
        public String toString() {
            return this.key + "=" + this.value;
        }

        /**
         * Equal when both key and value are equal; link fields are ignored, so nodes from
         * different maps can match, which WeakIterableMap.equals relies on.
         */
        @Override // java.lang.Object
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node entry = (Node) obj;
            if (!this.key.equals(entry.key) || !this.value.equals(entry.value)) {
                return false;
            }
            return true;
        }
    }
}
