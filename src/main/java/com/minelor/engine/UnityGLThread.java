/*
 * Holds a FIFO queue of Runnables: queueEvent appends under the object's lock, and run drains the
 * queue on the calling thread until it is empty. Because guardedRun holds the lock while draining,
 * queueEvent from another thread blocks until the drain ends. Events queued by a running event run
 * in the same drain.
 */
package com.minelor.engine;

import java.util.ArrayList;

public class UnityGLThread {
    public void run() {
        try {
            guardedRun();
        } catch (InterruptedException e) {
            // fall thru and exit normally
        } catch (Throwable e) {
            throw e;
        }
    }

    private Runnable getEvent() {
        synchronized (this) {
            if (mEventQueue.size() > 0) {
                // Removing index 0 keeps first-in, first-out order.
                return mEventQueue.remove(0);
            }

        }
        return null;
    }

    private void guardedRun() throws InterruptedException {
        synchronized (this) {
            Runnable r;
            for (;;) {
                r = getEvent();
                if (r != null) {
                    r.run();
                } else {
                    break;
                }
            }
        }

        return;
    }

    public void queueEvent(Runnable r) {
        synchronized (this) {
            mEventQueue.add(r);
        }
    }

    private ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();
}
