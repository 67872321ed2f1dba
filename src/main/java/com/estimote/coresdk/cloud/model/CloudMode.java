package com.estimote.coresdk.cloud.model;

/**
 * A cloud setting with its own JSON adapter; its values are not named anywhere in this code.
 */
public enum CloudMode {
}
