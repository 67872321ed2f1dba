/*
 * Base for requests that read from one URL: the constructor parses the spec, and openStream opens
 * a connection and returns its input stream.
 */
package com.evmenix.cvm2app1.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class UrlRequest {

  protected URL url;

  /**
   * A malformed spec is ignored and leaves url null.
   */
  protected UrlRequest(String urlSpec) {
    try {
      this.url = new URL(urlSpec);
    } catch (MalformedURLException e) {
      // Ignore malformed URL exception
    }
  }

  /**
   * An IOException gives null, so callers must handle a null stream.
   */
  protected InputStream openStream() {
    try {
      URLConnection cnxn = url.openConnection();
      return cnxn.getInputStream();
    } catch (IOException ex) {
      return null;
    }
  }
}
