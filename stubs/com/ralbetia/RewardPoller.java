/*
 * Stand-in for part of the Ralbetia ad SDK (not served by any registry): with no ad server to
 * poll, it reports no rewards and ends when stopped.
 */
package com.ralbetia;

final class RewardPoller extends Thread {
	private volatile boolean polling = true;
	private Ralbetia.RewardListener listener;

	RewardPoller() {
		super("RalbetiaRewardPoller");
		setDaemon(true);
	}

	void setListener(Ralbetia.RewardListener listener) {
		this.listener = listener;
	}

	void stopPolling() {
		polling = false;
		interrupt();
	}

	@Override
	public void run() {
		while (polling) {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
