package br.org.galnonix.ici.icilibrary.controller.task.base;

import android.app.Activity;

/**
 * Fila de tarefas executadas uma a uma fora da thread principal. Com activity, cada tarefa que
 * tem mensagem mostra um modal; com null, nenhum.
 */
public class GeneralTaskService extends AbstractTaskService {

    public GeneralTaskService(Activity activity) {
        super(activity);
    }

    /**
     * Enfileira a tarefa e liga o serviço se estiver parado, também depois de um stop.
     */
    public void addTask(AbstractTask task) {
        addAbstractTask(task);
        // Started after adding, so an idle or stopped service picks up the new task.
        startService();
    }

    /**
     * Descarta as tarefas que ainda não começaram.
     */
    public void removeTasks() {
        // The running task is not touched; use stop for that.
        removeAbstractTask();
    }

    /**
     * Cancela a tarefa em andamento (sem retorno ao handler) e encerra a thread.
     */
    public void stop() {
        stopService();
    }

    /**
     * Synchronized so the worker thread sees the swap; null turns off modals for later tasks.
     */
    public synchronized void setActivity(Activity activity) {
        this.activity = activity;
    }
}
