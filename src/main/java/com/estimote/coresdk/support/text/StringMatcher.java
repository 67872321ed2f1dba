package com.estimote.coresdk.support.text;

public class StringMatcher {

    /** Case-sensitive; false when the haystack is null. */
    public static boolean contains(String needle, String haystack) {
        // A null needle also gives false, and an empty needle matches any non-null haystack.
        return haystack != null && needle != null && haystack.contains(needle);
    }
}
