/*
 * Single-method listener that hands a result back as an untyped Object.
 */
package ru.calrerel.audiolitera.utils;

public interface Callback {
    void onResult(Object result);
}
