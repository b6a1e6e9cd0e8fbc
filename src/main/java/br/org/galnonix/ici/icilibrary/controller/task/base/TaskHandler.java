package br.org.galnonix.ici.icilibrary.controller.task.base;

/**
 * Recebe, na thread principal, o progresso e o resultado de uma AbstractTask.
 */
public interface TaskHandler {

    /**
     * Runs on the main thread; receives the whole task, while postExecuteTask gets only its code.
     */
    void publishProgress(Object progress, AbstractTask task);

    /**
     * @param result resultado deixado pela tarefa (pode ser null)
     * @param task   código da tarefa
     */
    void postExecuteTask(Object result, int task);
}
