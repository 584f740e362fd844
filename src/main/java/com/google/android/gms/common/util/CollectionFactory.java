/*
 * Builds small fixed-content sets and maps that callers cannot modify. It picks an array-backed
 * container for up to 256 entries and a hash container above that. The public methods fill a
 * container from the private newArraySet or newArrayMap helpers, then wrap it with
 * Collections.unmodifiableSet or unmodifiableMap. setOf short-cuts the zero- and one-element cases
 * to the JDK's empty and singleton sets.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 *  Factory methods to create a Set or Map in the most efficient way
 *  depending on size.
 */
public final class CollectionFactory {
    /**
     * If k equals k2, the second put wins, leaving a one-entry map that holds v2.
     */
    public static <K, V> Map<K, V> mapOf2(K k,  V v, K k2, V v2) {
        Map<K, V> unmodifiableMap = newArrayMap(2, false);
        unmodifiableMap.put(k, v);
        unmodifiableMap.put(k2, v2);
        return Collections.unmodifiableMap(unmodifiableMap);
    }

    public static <K, V> Map<K, V> mapOf6(K k, V v, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6) {
        Map<K, V> unmodifiableMap = newArrayMap(6, false);
        unmodifiableMap.put(k, v);
        unmodifiableMap.put(k2, v2);
        unmodifiableMap.put(k3, v3);
        unmodifiableMap.put(k4, v4);
        unmodifiableMap.put(k5, v5);
        unmodifiableMap.put(k6, v6);
        return Collections.unmodifiableMap(unmodifiableMap);
    }

    public static <T> Set<T> setOf3(T t, T t2, T t3) {
        Set<T> set = newArraySet(3, false);
        set.add(t);
        set.add(t2);
        set.add(t3);
        return Collections.unmodifiableSet(set);
    }

    /**
     * Duplicates collapse, so setOf(a, a, b) yields a two-element set. Every branch returns a set
     * that rejects changes.
     */
    public static <T> Set<T> setOf(T ... arrT) {
        switch (arrT.length) {
            case 0: {
                return Collections.emptySet();
            }
            case 1: {
                return Collections.singleton(arrT[0]);
            }
            case 2: {
                T t = arrT[0];
                T t2 = arrT[1];
                Set<T> set = newArraySet(2, false);
                set.add(t);
                set.add(t2);
                return Collections.unmodifiableSet(set);
            }
            case 3: {
                return CollectionFactory.setOf3(arrT[0], arrT[1], arrT[2]);
            }
            case 4: {
                T t = arrT[0];
                T t3 = arrT[1];
                T t4 = arrT[2];
                T t5 = arrT[3];
                Set<T> set = newArraySet(4, false);
                set.add(t);
                set.add(t3);
                set.add(t4);
                set.add(t5);
                return Collections.unmodifiableSet(set);
            }
        }
        // Five or more elements land here, and Collections.addAll adds them one by one.
        Set<T> set = newArraySet(arrT.length, false);
        Collections.addAll(set, arrT);
        return Collections.unmodifiableSet(set);
    }

    private static <T> Set<T> newArraySet(int n, boolean bl) {
        // Up to 256 elements use ArrayMapSet with n as initial capacity. Larger sizes use a
        // HashSet sized to n with load factor 1.0, so it is not rehashed before it holds n
        // elements.
        if (n <= 256) {
            return new ArrayMapSet<>(n);
        }
        return new HashSet<T>(n, 1.0f);
    }

    private static <K, V> Map<K, V> newArrayMap(int n, boolean bl) {
        // Uses the same 256 cut-off as newArraySet, applied to maps.
        if (n <= 256) {
            return new ArrayMap<>(n);
        }
        return new HashMap<K, V>(n, 1.0f);
    }
}
