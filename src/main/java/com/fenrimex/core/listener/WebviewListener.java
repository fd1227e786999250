package com.fenrimex.core.listener;

/**
 * Events of a webview slot; only failures are reported.
 */
public interface WebviewListener extends ErrorListener {
}
