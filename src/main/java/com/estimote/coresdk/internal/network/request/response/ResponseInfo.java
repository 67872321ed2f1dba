package com.estimote.coresdk.internal.network.request.response;

/**
 * Details of a successful response; no caller reads any yet.
 */
public class ResponseInfo {
}
