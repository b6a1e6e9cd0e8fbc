/*
 * Callbacks through which a synchronous task reports progress and its result.
 */
package br.org.galnonix.ici.curitiba156.controller.task;

public interface TaskHandlerSincrono {
    void publishProgress(Object value, AbstractTaskSincrono task);
    void postExecuteTask(Object result, int task);
}
