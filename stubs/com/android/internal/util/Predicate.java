package com.android.internal.util;

/**
 * Stands in for the framework's hidden Predicate, which ACRA 4.9.2 (crash reports) calls and which
 * the Android 15 framework no longer has.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
