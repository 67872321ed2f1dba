/*
 * Fail-fast checks that throw at the call site. Null references raise NullPointerException, and
 * false conditions raise IllegalArgumentException.
 */
package com.estimote.coresdk.common.util;

/**
 * Static convenience methods that serve the same purpose as {@code com.estimote.coresdk.common.util.Preconditions}.
 */
public class Preconditions {
	public static <T> T requireNonNull(T reference) {
		if (reference == null) {
			throw new NullPointerException();
		}
		return reference;
	}

	public static <T> T requireNonNull(T reference, Object errorMessage) {
		if (reference == null) {
			// String.valueOf turns a null message into the text "null" instead of failing.
			throw new NullPointerException(String.valueOf(errorMessage));
		}
		return reference;
	}

	public static void checkArgument(boolean b, Object errorMessage){
		if(!b){
			throw new IllegalArgumentException(String.valueOf(errorMessage));
		}
	}
}
