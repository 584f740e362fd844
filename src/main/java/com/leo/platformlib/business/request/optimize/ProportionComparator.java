/*
 * Orders OptimizedAdLoader instances by descending priority, so a sort puts the engine furthest
 * below its target share first. Elements of any other type fail the cast.
 */
package com.leo.platformlib.business.request.optimize;

import java.util.Comparator;

/**
 * 比较器，通过请求时机制优先级排序
 */
public class ProportionComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return comparePriority((OptimizedAdLoader) lhs, (OptimizedAdLoader) rhs);
    }

    public int comparePriority(OptimizedAdLoader lhs, OptimizedAdLoader rhs) {
        return lhs.getPriority() < rhs.getPriority() ? 1 : (lhs.getPriority() > rhs.getPriority() ? -1 : 0);
    }
}
