/*
 * Walks one column of a MapCollections view, keys at offset 0 or values at 1, by entry index from
 * zero.
 */
package com.cm.collections;

import java.util.Iterator;

final class MapCollectionIterator implements Iterator {
    boolean canRemove;
    final MapCollections collection;
    int index;
    final int offset;
    /**
     * Entry count taken at construction; only this iterator's remove changes it.
     */
    int size;

    MapCollectionIterator(MapCollections collection, int offset) {
        this.collection = collection;
        this.canRemove = false;
        this.offset = offset;
        this.size = collection.colGetSize();
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final Object next() {
        Object res = this.collection.colGetEntry(this.index, this.offset);
        this.index++;
        this.canRemove = true;
        return res;
    }

    @Override
    public final void remove() {
        if (!this.canRemove) {
            throw new IllegalStateException();
        }
        // Steps back so the entry that shifts into the freed slot comes from the next call to
        // next; remove works once per next.
        this.index--;
        this.size--;
        this.canRemove = false;
        this.collection.colRemoveAt(this.index);
    }
}
