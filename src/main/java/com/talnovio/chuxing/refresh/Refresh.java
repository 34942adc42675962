/*
 * Base for periodic pollers. It holds the App set by each subclass's refresh call, a throttle
 * interval (default 5000 ms) with the time of the last poll, and a listener list guarded by its
 * own lock. Subclasses pass each fetched item to callOnEvent, which offers it to the registered
 * listeners before any system notice is considered.
 */
package com.talnovio.chuxing.refresh;

import com.talnovio.chuxing.application.App;

import java.util.ArrayList;
import java.util.List;

public class Refresh<T> {
    protected App app = null;
    protected long refreshTime = 1000 * 5;
    protected long eventTime = 0;

    protected List<OnEventListener> listeners = new ArrayList<OnEventListener>();

    public long getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void addOnEvent(OnEventListener<T> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeOnEvent(OnEventListener<T> listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Every listener is called even after one returns true, so all of them see each event. The
     * result is true if at least one listener claimed it.
     */
    protected boolean callOnEvent(T event) {
        boolean isHandle = false;
        synchronized (listeners) {
            for (OnEventListener item : listeners) {
                if (item.onEvent(event)) {
                    isHandle = true;
                }
            }
        }
        return isHandle;
    }

    public static abstract class OnEventListener<T> {
        /**
         * 事件产生时
         */
        public abstract boolean onEvent(T item);
    }
}
