/*
 * Implements a Set on top of an ArrayMap that stores every element as both key and value, so
 * membership, size, clearing and iteration come straight from the map's key side. The write
 * methods add, addAll and remove check the map before changing it, so their boolean results follow
 * the Set contract.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

/**
 * Set backed by ArrayMap
 */
@Deprecated
public final class ArrayMapSet<E> extends AbstractSet<E> {
    /**
     * Each element maps to itself. The value is never read, except when addAll copies it from
     * another set.
     */
    private final ArrayMap<E, E> backingMap;

    public ArrayMapSet() {
        this.backingMap = new ArrayMap<>();
    }

    /**
     * n is the initial capacity passed to the map, not a limit on size.
     */
    public ArrayMapSet(int n) {
        this.backingMap = new ArrayMap<>(n);
    }

    @Override
    public final boolean add(E e) {
        if (this.backingMap.containsKey(e)) {
            return false;
        }
        this.backingMap.put(e, e);
        return true;
    }

    @Override
    public final boolean addAll(Collection<? extends E> collection) {
        // Another ArrayMapSet is merged map to map, and the result is true only if the size grew.
        // For example, {a} plus {a, b} goes from 1 to 2 and returns true.
        if (collection instanceof ArrayMapSet) {
            ArrayMapSet arrayMapSet = (ArrayMapSet)collection;
            int n = this.size();
            this.backingMap.putAll((SimpleArrayMap<? extends E, ? extends E>) arrayMapSet.backingMap);
            return this.size() > n;
        }
        return super.addAll(collection);
    }

    @Override
    public final void clear() {
        this.backingMap.clear();
    }

    @Override
    public final boolean contains(Object object) {
        return this.backingMap.containsKey(object);
    }

    @Override
    public final Iterator<E> iterator() {
        return this.backingMap.keySet().iterator();
    }

    @Override
    public final boolean remove(Object object) {
        // This check comes first because the map's remove returns the stored value, which is null
        // for a null element, so that return value alone cannot show presence.
        if (!this.backingMap.containsKey(object)) {
            return false;
        }
        this.backingMap.remove(object);
        return true;
    }

    @Override
    public final int size() {
        return this.backingMap.size();
    }
}
