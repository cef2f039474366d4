package handle;

/**
 * Handle of a running task, returned by AbortableTask.getHandle.
 */
public interface TaskHandle {
}
