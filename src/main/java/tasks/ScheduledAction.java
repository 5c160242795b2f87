/*
 * A Runnable holding one service, which it stops with stopSelf when run; the kind argument is not
 * stored.
 */
package tasks;

import android.app.Service;

/** Posted 3 s after a hang-up went to Dart: kind 20 stops the service. */
public final class ScheduledAction implements Runnable {
    private final Service service;

    public ScheduledAction(Service service, int kind) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.stopSelf();
    }
}
