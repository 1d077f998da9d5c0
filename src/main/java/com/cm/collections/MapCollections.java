/*
 * Abstract bridge between a backing map and its key, value and entry views. Subclasses supply
 * index-based access to entries; this class caches one instance of each view and provides shared
 * toArray and set-equality helpers. offset picks the column, 0 for keys and 1 for values in the
 * ActionMap adapter.
 */
package com.cm.collections;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.Set;

abstract class MapCollections {
    /**
     * Each view is created on its first request from ActionMap and reused after that.
     */
    EntrySet entrySetCache;
    KeySet keySetCache;
    ValuesCollection valuesCache;

    protected abstract void colClear();

    protected abstract Object colGetEntry(int index, int offset);

    protected abstract Map colGetMap();

    protected abstract int colGetSize();

    protected abstract int colIndexOfKey(Object key);

    protected abstract int colIndexOfValue(Object value);

    protected abstract void colPut(Object key, Object value);

    protected abstract void colRemoveAt(int index);

    protected abstract Object colSetValue(int index, Object value);

    MapCollections() {
    }

    public final Object[] colToArray(int offset) {
        int N = colGetSize();
        Object[] result = new Object[N];
        for (int i = 0; i < N; i++) {
            result[i] = colGetEntry(i, offset);
        }
        return result;
    }

    /**
     * Follows the Collection.toArray(T[]) rule: a too-small array is replaced by a new one of the
     * same component type, and a longer array gets null just after the last element.
     */
    public final Object[] colToArrayTyped(Object[] array, int offset) {
        int N = colGetSize();
        if (array.length < N) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), N);
        }
        for (int i = 0; i < N; i++) {
            array[i] = colGetEntry(i, offset);
        }
        if (array.length > N) {
            array[N] = null;
        }
        return array;
    }

    /**
     * Equal when sizes match and containsAll holds; a NullPointerException or ClassCastException
     * from the other set means not equal.
     */
    public static boolean colIsEqualSet(Set set, Object object) {
        if (set == object) {
            return true;
        }
        if (!(object instanceof Set)) {
            return false;
        }
        Set<?> s = (Set) object;
        try {
            if (set.size() == s.size()) {
                if (set.containsAll(s)) {
                    return true;
                }
            }
            return false;
        } catch (NullPointerException | ClassCastException e) {
            return false;
        }
    }
}
