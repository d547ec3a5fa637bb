package com.misavo.library.timer;

/** Posted by a RepeatTimer to its handler: one tick. */
class TickRunnable implements Runnable {

	private final RepeatTimer timer;

	TickRunnable(RepeatTimer timer) {
		this.timer = timer;
	}

	@Override
	public void run() {
		timer.onTick();
	}
}
