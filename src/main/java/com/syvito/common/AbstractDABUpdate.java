package com.syvito.common;

/**
 * One data update cycle. run() wraps the subclass's _run() and keeps running set while it works.
 */
public abstract class AbstractDABUpdate
{
	/**
	 * True while an update cycle runs.
	 */
	public static volatile boolean running = false;

	public abstract void _run();

	public void run()
	{
		running = true;
		try {
			_run();
		} finally {
			running = false;
		}
	}

	/**
	 * Tells the screens that the data changed.
	 */
	public void databaseHasBeenUpdated()
	{
		PostHelper.postDatabaseUpdated(null);
	}

	/**
	 * Runs the updater again off the UI thread, unless the data is still loading or an update
	 * is running.
	 */
	public static void recheckForUpdates()
	{
		final AbstractDAB dab = AbstractDAB.instance;
		if (dab == null || !dab.isReady() || running) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				dab.runUpdater();
			}
		}.start();
	}
}
