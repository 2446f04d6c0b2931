package com.talvaria.android.wunelliutilities;

import java.util.Enumeration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reuses idle objects. An idle entry older than idleTimeoutMillis (30 s) or failing validate is
 * passed to expire and dropped.
 */
public abstract class ObjectPool<T,P> {
	private long idleTimeoutMillis = 30000;
	private ConcurrentHashMap<T,Long> checkedOut = new ConcurrentHashMap<T,Long>();
	private ConcurrentHashMap<T,Long> idle = new ConcurrentHashMap<T,Long>();
	
	protected abstract T create(P params);
	public abstract boolean validate(T obj);
	public abstract void expire(T obj);

	public synchronized T checkOut(P params) {
		long now = System.currentTimeMillis();
		T t;
		// Idle objects are visited in no fixed order. The first fresh, valid one is handed out,
		// and stale ones met before it are expired.
		if (idle.size() > 0) {
			// Check if there are any idle instances available
			Enumeration<T> e = idle.keys();
			while (e.hasMoreElements()) {
				t = e.nextElement();
				if (now - idle.get(t) > idleTimeoutMillis) {
					// Expire object if timed out
					idle.remove(t);
					expire(t);
				} else {
					if (validate(t)) {
						idle.remove(t);
						checkedOut.put(t, now);
						return (t);
					} else {
						// Expire object if no longer valid
						idle.remove(t);
						expire(t);
					}
				}
			}
		}
		// Create if no idle instances are available
		t = create(params);
		checkedOut.put(t, now);
		return (t);
	}

	public synchronized void checkIn(T t) {
		checkedOut.remove(t);
		// The idle timestamp starts at check-in, so the 30 s timeout counts from return.
		idle.put(t, System.currentTimeMillis());
	}
	
	/**
	 * keySet of a ConcurrentHashMap is a view backed by the map, so it keeps changing with later
	 * check-outs and check-ins.
	 */
	synchronized public Set<T> getActive() {
		return checkedOut.keySet();
	}

}
