/*
 * Declares an empty final class with no fields or methods.
 */
package com.dalvevio.solvalix.test;

public final class UnusedPlaceholder {}
