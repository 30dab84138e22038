/*
 * Owns a list of location, orientation and compass providers for one screen and turns its
 * lifecycle calls into enable or disable on each of them in list order. The static helpers notify
 * or prune the weak listener sets that every provider keeps.
 */
package com.syvito.provider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The Class ProviderHelper.
 *
 */
public class ProviderHelper {

	/**
	 * Powers of two, so flags combine by OR. For example, 5 is ORIENTATION plus SPACIAL.
	 */
	public static final int ORIENTATION = 1;
	public static final int LL = 2;
	public static final int SPACIAL = 4;

	/**
	 * When set, the orientation and compass providers print themselves to stderr on every update.
	 */
	public static boolean IS_DEBUG = false;

	public interface Listener {

		public void onProviderUpdated(Provider provider);
	}

	public interface Provider {

		public void notifyListeners();

		public void enable();

		public void disable();
	}

	private ArrayList<Provider> providers = new ArrayList<Provider>();


	/**
	 * With no feature mask, only location is tracked.
	 */
	public ProviderHelper() {
		providers.add(new LLProvider());
	}

	/**
	 * Features 3 gives an OrientationProvider followed by an LLProvider, and 0 gives an empty list
	 * whose lifecycle calls do nothing.
	 */
	public ProviderHelper(int features) {
		if ((features & ORIENTATION) != 0) {
			providers.add(new OrientationProvider());
		}
		if ((features & LL) != 0) {
			providers.add(new LLProvider());
		}
		if ((features & SPACIAL) != 0) {
			providers.add(new SpacialProvider());
		}
	}

	public void onCreate() {
		enable();
	}

	public void onResume() {
		enable();
	}

	public void onPause() {
		disable();
	}

	private void enable() {
		for (Provider provider : providers) {
			provider.enable();
		}
	}

	private void disable() {
		for (Provider provider : providers) {
			provider.disable();
		}
	}

	/**
	 * Listeners that were cleared or that throw are gathered first and removed after the loop,
	 * because removing during the for-each would throw ConcurrentModificationException. The
	 * callers shown hold the listeners lock.
	 */
	protected static void notifyListeners(Provider provider, HashSet<WeakReference<Listener>> listeners) {
		ArrayList<WeakReference<Listener>> removeList = new ArrayList<WeakReference<Listener>>();
		for (WeakReference<Listener> weakRef : listeners) {
			try {
				Listener ref = weakRef.get();
				if (ref == null) {
					removeList.add(weakRef);
				} else {
					ref.onProviderUpdated(provider);
				}
			} catch (Exception e) {
				removeList.add(weakRef);
			}
		}
		for (WeakReference<Listener> weakRef : removeList) {
			listeners.remove(weakRef);
		}
	}

	/**
	 * Callers must hold the lock on listeners. Removes every reference to this listener; a new
	 * WeakReference never equals the registered one, so the set is searched by referent.
	 */
	protected static void removeListener(HashSet<WeakReference<Listener>> listeners, Listener listener) {
		Iterator<WeakReference<Listener>> it = listeners.iterator();
		while (it.hasNext()) {
			if (it.next().get() == listener) {
				it.remove();
			}
		}
	}
}
