/*
 * Equality that allows nulls: two nulls are equal.
 */
package com.estimote.coresdk.support.util;

public class ObjectUtils {

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
