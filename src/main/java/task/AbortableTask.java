/*
 * Contract for a task that can be aborted and exposes its handle.
 */
package task;

import handle.TaskHandle;

public interface AbortableTask {

    void abort();

    TaskHandle getHandle();
}
