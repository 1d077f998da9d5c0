/*
 * Checks ActionMap against a HashMap used as the reference model. A seeded random run of puts and
 * removes over a small key set, which includes null, compares the return value, size, containsKey
 * and get after every step, then equals in both directions and hashCode. A second test works
 * through the entry, key and value views and their iterators and checks that every change made
 * through them reaches the map.
 */
package com.cm.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/** ActionMap used as a Map: every operation must agree with HashMap, through growth and shrinking. */
public class FrameworkActionMapTest {
    // "Aa" and "BB" share a hash code, as do "AaAa", "BBBB", "AaBB" and "BBAa": equal-hash runs.
    private static final String[] KEYS = {"Aa", "BB", "AaAa", "BBBB", "AaBB", "BBAa", "k1", "k2", "k3", "k4",
            "k5", "k6", "k7", "k8", "k9", "k10", "k11", "k12", "k13", "k14", null};

    @Test
    public void putGetRemoveAgreeWithHashMap() {
        // The fixed seed gives every run the same key and action sequence, so a failure reproduces
        // exactly.
        Random random = new Random(7);
        ActionMap map = new ActionMap();
        Map<Object, Object> expected = new HashMap<Object, Object>();
        // 4000 steps in blocks of 500 make eight alternating phases. For example, step 1200 falls
        // in block 2, an adding phase, where three of four draws put; step 700 falls in block 1,
        // where only one in four puts.
        for (int step = 0; step < 4000; step++) {
            String key = KEYS[random.nextInt(KEYS.length)];
            // Phases that mostly add, then mostly remove, so the arrays grow past 8 and shrink again.
            boolean adding = (step / 500) % 2 == 0 ? random.nextInt(4) != 0 : random.nextInt(4) == 0;
            if (adding) {
                assertEquals(expected.put(key, step), map.put(key, step));
            } else {
                assertEquals(expected.remove(key), map.remove(key));
            }
            assertEquals(expected.size(), map.size());
            assertEquals(expected.containsKey(key), map.containsKey(key));
            assertEquals(expected.get(key), map.get(key));
        }
        // Equality is checked both ways because each side runs its own equals; equal maps must
        // also give equal hashCodes.
        assertEquals(expected, map);
        assertEquals(map, expected);
        assertEquals(expected.hashCode(), map.hashCode());
    }

    @Test
    public void viewsIterateAndChangeTheMap() {
        ActionMap map = new ActionMap();
        Map<Object, Object> expected = new HashMap<Object, Object>();
        for (int i = 0; i < 12; i++) {
            map.put(KEYS[i], i);
            expected.put(KEYS[i], i);
        }
        assertEquals(expected.entrySet(), map.entrySet());
        assertEquals(expected.keySet(), map.keySet());

        // Through the entry iterator: double the values, drop the odd ones.
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            int v = (Integer) e.getValue();
            // The first twelve keys hold the values 0 to 11, so the six odd entries go and six
            // stay. "k5" had 10 and now holds 20; "BB" had 1 and is removed.
            if (v % 2 == 1) {
                it.remove();
            } else {
                e.setValue(v * 2);
            }
        }
        assertEquals(6, map.size());
        assertEquals(20, map.get("k5"));
        assertFalse(map.containsKey("BB"));

        // Removing "Aa" (value 0) by key and "k5" (value 20) by value leaves AaAa 4, AaBB 8, k1 12
        // and k3 16, whose sum of 40 is the expected 2 * (2 + 4 + 6 + 8).
        assertTrue(map.keySet().remove("Aa"));
        assertTrue(map.values().remove(20));
        assertFalse(map.containsKey("k5"));
        assertEquals(4, map.size());
        int sum = 0;
        for (Object v : map.values()) {
            sum += (Integer) v;
        }
        assertEquals(2 * (2 + 4 + 6 + 8), sum);

        // Both listed keys are still present, so exactly two entries survive retainAll.
        map.keySet().retainAll(Arrays.asList("AaAa", "k1"));
        assertEquals(2, map.size());
        map.clear();
        assertTrue(map.isEmpty());
        assertFalse(map.entrySet().iterator().hasNext());
    }
}
