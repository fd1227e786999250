/*
 * Builds an UnsupportedProviderException carrying the given status code and the fixed message
 * "server error".
 */
package com.fenrimex.utils;

import com.fenrimex.error.UnsupportedProviderException;

public class ServerErrorFactory {
  public static UnsupportedProviderException createServerError(int statusCode) {
    return new UnsupportedProviderException(statusCode, "server error");
  }
}
