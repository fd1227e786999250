/*
 * Declares an activity subclass with no code of its own.
 */
package com.dalvevio.solvalix.test;

import android.app.Activity;

public class UnityAdActivity extends Activity {
}
