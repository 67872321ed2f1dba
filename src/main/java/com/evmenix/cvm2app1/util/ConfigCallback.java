package com.evmenix.cvm2app1.util;

/**
 * Single-method callback with no arguments and no result, so it can be given as a lambda.
 */
public interface ConfigCallback {
    void run();
}
