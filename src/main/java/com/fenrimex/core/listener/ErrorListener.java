/*
 * Single failure callback carrying a numeric code and a message.
 */
package com.fenrimex.core.listener;

public interface ErrorListener {
    void onFail(int code, String message);
}
