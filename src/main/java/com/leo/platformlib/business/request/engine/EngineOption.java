/*
 * Holds request options for an engine; limit defaults to 2.
 */
package com.leo.platformlib.business.request.engine;

public class EngineOption {
    public int limit = 2;
}
