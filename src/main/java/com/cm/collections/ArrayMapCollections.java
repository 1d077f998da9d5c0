/*
 * Adapts ActionMap to MapCollections by reading and writing its array and size fields directly,
 * and by handing searches, inserts, removals and clearing to the map's own methods.
 */
package com.cm.collections;

import java.util.Map;

final class ArrayMapCollections extends MapCollections {
    final ActionMap map;

    ArrayMapCollections(ActionMap map) {
        this.map = map;
    }

    @Override
    protected final int colGetSize() {
        return this.map.size;
    }

    @Override
    protected final Object colGetEntry(int index, int offset) {
        // offset 0 reads the key of entry index and 1 its value.
        return this.map.array[(index << 1) + offset];
    }

    @Override
    protected final int colIndexOfKey(Object key) {
        return key == null ? this.map.indexOfNull() : this.map.indexOf(key, key.hashCode());
    }

    @Override
    protected final int colIndexOfValue(Object value) {
        return this.map.indexOfValue(value);
    }

    @Override
    protected final Map colGetMap() {
        return this.map;
    }

    @Override
    protected final void colPut(Object key, Object value) {
        this.map.put(key, value);
    }

    @Override
    protected final Object colSetValue(int index, Object value) {
        // Overwrites the value in place with no search; index must be a live entry, and keys and
        // hash order are untouched.
        ActionMap actionMap = this.map;
        int valueIndex = (index << 1) + 1;
        Object old = actionMap.array[valueIndex];
        actionMap.array[valueIndex] = value;
        return old;
    }

    @Override
    protected final void colRemoveAt(int index) {
        this.map.removeAt(index);
    }

    @Override
    protected final void colClear() {
        this.map.clear();
    }
}
