package com.dalvevio.solvalix.test.manager;

/**
 * Starting from showCount 0, one call shows the message five times, one second apart. Later calls
 * show it four times.
 */
class RepeatRunnable implements Runnable {

	final ToastRunnable toastRunnable;

	RepeatRunnable(ToastRunnable toastRunnable) {
		this.toastRunnable = toastRunnable;
	}

	@Override
	public void run() {
		// Shows the toast again until the shared counter passes 4, then resets it
		toastRunnable.outer.showCount++;
		if (toastRunnable.outer.showCount > 4) {
			toastRunnable.outer.showCount = 1;
		} else {
			toastRunnable.outer.showRepeatedToast(toastRunnable.testOnly, toastRunnable.message);
		}
	}
}
