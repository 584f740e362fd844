package com.leo.wifi;

/**
 * Marker interface that carries no methods.
 */
public interface NoProGuard {
}
