/*
 * Groups CallbackWrappers so they can all be cancelled at once. Once cancelAll has run, any
 * wrapper passed to add is cancelled immediately instead of stored.
 */
package com.zalmevel.teams.schedule.callback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class CompositeCallbackWrapper {
    private volatile boolean canceled;
    private Set<CallbackWrapper> callbackWrappers = new HashSet<>();

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * The volatile flag is checked again under the lock, so an add cannot slip into the set after
     * cancelAll has taken it.
     */
    public void add(CallbackWrapper callbackWrapper) {
        if (!canceled) {
            synchronized (this) {
                if (!canceled) {
                    callbackWrappers.add(callbackWrapper);
                    return;
                }
            }
        }
        // If this line is reached then this composite has been canceled already.
        callbackWrapper.cancel();
    }

    /**
     * The set is detached under the lock, and the wrappers are cancelled after the lock is
     * released. Later calls return early.
     */
    public void cancelAll() {
        if (canceled) {
            return;
        }
        final Set<CallbackWrapper> callbacks;
        synchronized (this) {
            if (canceled) {
                return;
            }
            canceled = true;
            callbacks = callbackWrappers;
            callbackWrappers = null;
        }
        cancelFromAll(callbacks);
    }

    private static void cancelFromAll(Collection<CallbackWrapper> cancelables) {
        if (cancelables == null) {
            return;
        }
        // Each cancel is wrapped in its own try, so one throwing wrapper does not stop the rest
        // from being cancelled.
        for (CallbackWrapper cancelable : cancelables) {
            try {
                cancelable.cancel();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
