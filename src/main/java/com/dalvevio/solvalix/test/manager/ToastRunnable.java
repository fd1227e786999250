/*
 * Shows one toast for ToastHelper on its handler thread, replacing any toast still showing, then
 * schedules a RepeatRunnable one second later, which uses the shared showCount to decide whether
 * to post another ToastRunnable.
 */
package com.dalvevio.solvalix.test.manager;

import android.widget.Toast;

import com.dalvevio.solvalix.test.manager.SysManager.ToastHelper;

class ToastRunnable implements Runnable {

	final String message;
	final ToastHelper outer;
	final boolean testOnly;

	ToastRunnable(ToastHelper outer, String message, boolean testOnly) {
		this.outer = outer;
		this.message = message;
		this.testOnly = testOnly;
	}

	@Override
	public void run() {
		if (outer.toast != null) {
			outer.toast.cancel();
		}

		outer.toast = Toast.makeText(outer.context, message, Toast.LENGTH_SHORT);
		outer.toast.show();

		outer.handler.postDelayed(new RepeatRunnable(this), 1000);
	}
}
