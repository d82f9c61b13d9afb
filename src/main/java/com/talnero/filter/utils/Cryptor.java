package com.talnero.filter.utils;

/**
 * Stand-in for the filter library's crypto set-up, whose native code is not part of this build.
 * It only records that start-up asked for it; it encrypts and decrypts nothing.
 */
public final class Cryptor {
    private static volatile boolean initialized;

    private Cryptor() {
    }

    public static void init() {
        initialized = true;
    }
}
