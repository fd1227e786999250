package com.fenrimex.core.listener;

/**
 * Events of a video slot; only failures are reported.
 */
public interface VideoListener extends ErrorListener {
}
