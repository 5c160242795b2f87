/*
 * Adapts a Function0 to Runnable so it can be posted to a Handler; run calls the task and drops
 * its Unit result.
 */
package threading;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Runs a task posted to the main thread. Kind 1, the one the app uses, runs the task it wraps. */
public final class MainThreadRunner implements Runnable {
    private final Function0<Unit> task;

    public MainThreadRunner(Function0<Unit> task, int kind) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.invoke();
    }
}
