package com.evmenix.cvm2app1.util;

/**
 * Called back by AppUtils.initServerConnection once the api service is set up.
 */
public interface ConfigCallback {
    void onConfigReady();
}
