/*
 * Runs queued AbstractTask objects one at a time on a single worker thread. addAbstractTask
 * appends to a Vector and wakes the worker. run takes tasks from the head, shows a progress dialog
 * for each on the UI thread, calls execute, then posts completion and removes the dialog. When the
 * queue is empty the worker waits up to TIME_OUT before checking again. startService must be
 * called before queued tasks run; stopService clears running, cancels the current task and wakes
 * the worker so the loop ends.
 */
package br.org.galnonix.ici.icilibrary.controller.task.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.util.Vector;

public abstract class AbstractTaskService implements Runnable {

    /**
     * Upper bound in milliseconds of each idle wait in run: 60000 is one minute, after which the
     * worker rechecks the queue even without a notify.
     */
    private static final int TIME_OUT = 60000;

    /**
     * Task now being run, held in a field so stopService can set its canceled flag from another
     * thread.
     */
    private AbstractTask tarefa;
    private Vector<AbstractTask> tasks;
    private boolean running;
    private boolean working;
    /**
     * Only the thread stored here may keep looping; run exits as soon as the current thread no
     * longer matches it.
     */
    private volatile Thread worker;
    private static final ThreadGroup group = new ThreadGroup("sac");
    private int priority = Thread.NORM_PRIORITY;
    protected Activity activity;

    public AbstractTaskService(Activity activity) {
        this.activity = activity;
        this.running = false;
        this.working = false;
        this.tasks = new Vector<AbstractTask>(0);
    }

    private Dialog getProgessModal(String msgModal1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        LayoutInflater inflater = this.activity.getLayoutInflater();
        // The layout must hold a TextView with id title; the cancelar view is optional and hidden
        // when present, and setCancelable(false) keeps back presses from closing the dialog.
        View v = inflater.inflate(R.layout.template_dialog_modal, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(msgModal1);

        View mCancel = v.findViewById(R.id.cancelar);
        if (mCancel != null)
            mCancel.setVisibility(View.GONE);
        builder.setView(v); // Pass the view you inflated here
        builder.setCancelable(false);

        Dialog modal = builder.create();
        return modal;
    }

    private synchronized AbstractTask getTask() {
        return getTask(true);
    }

    /**
     * Returns the queue head, removing it when remove is true, or null when the queue is empty;
     * synchronized with addAbstractTask so the Vector is read and changed under one lock.
     */
    private synchronized AbstractTask getTask(boolean remove) {
        if (tasks.size() > 0) {
            if (remove)
                return tasks.remove(0);
            else
                return tasks.get(0);
        }
        return null;
    }

    private synchronized void go() {
        // notify wakes only a thread waiting on this monitor, which is the worker inside pause;
        // while working is true the worker is busy draining the queue and will find new tasks by
        // itself.
        if (!working) {
            try {
                notify();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * working is false for the length of the wait so go knows to notify; a time of 0 or less waits
     * without limit, and wait releases the monitor so addAbstractTask and stopService can enter
     * meanwhile.
     */
    private synchronized void pause(int time) {
        try {
            working = false;
            if (time > 0)
                wait(time);
            else
                wait();
            working = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized Dialog showModal(AbstractTask task) {
        // The dialog is touched only on the UI thread and only while the activity is neither
        // finishing nor destroyed; any earlier dialog of the task is dismissed first, and a new
        // one is built only when Util.temValor accepts the task message.
        if (this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed())
            this.activity.runOnUiThread(() -> {
                if (task != null) {
                    if (task.modal != null && task.modal.isShowing())
                        task.modal.dismiss();

                    task.modal = null;

                    if(Util.temValor(task.message)) {
                        task.modal = getProgessModal(task.message);
                        task.modal.show();
                    }
                }
            });

        return null;
    }

    protected synchronized void addAbstractTask(AbstractTask tarefa) {
        if (tarefa != null) {
            tasks.add(tarefa);
            go();
        }
    }

    protected void removeAbstractTask() {
        if (!tasks.isEmpty()) {
            if (tasks.size() > 0)
                tasks.removeAllElements();
        }
    }

    public synchronized Dialog removeModal(AbstractTask task) {
        if (this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed())
            this.activity.runOnUiThread(() -> {
                if (task != null && task.modal != null && task.modal.isShowing())
                    task.modal.dismiss();

                if (task != null)
                    task.modal = null;
            });

        return null;
    }

    @Override
    public void run() {
        // The outer loop idles between batches; the inner loop drains the queue until getTask
        // returns null, then falls through to pause.
        while (running && Thread.currentThread() == worker) {
            while (running && Thread.currentThread() == worker) {
                tarefa = getTask();
                if (tarefa == null)
                    break;
                // Exceptions from execute are swallowed; the finally block still posts completion
                // unless the task was canceled and always asks the UI thread to drop the dialog,
                // so the worker goes on to the next task.
                try {
                    if (!tarefa.isCanceled()) {
                        // mostra o modal
                        showModal(tarefa);
                        // executa a tarefa
                        tarefa.execute();
                    }
                } catch (Exception e) {
                    // a tarefa é finalizada no bloco finally
                } finally {
                    // notifica o termino da tarefa
                    if (tarefa != null && !tarefa.isCanceled())
                        tarefa.postExecute();
                    // remove eventual modal
                    removeModal(tarefa);
                }
            }

            // pausa
            if (running)
                pause(TIME_OUT);
        }
    }

    /**
     * Does nothing when already running. worker is replaced before start, so an older thread still
     * inside run sees it is no longer the worker and leaves the loop.
     */
    public synchronized void startService() {
        if (!running) {
            running = true;
            working = false;
            Thread t = new Thread(group, this);
            t.setPriority(priority);
            worker = t;
            t.start();
        }
    }

    public synchronized void stopService() {
        if (running) {
            // Marking the current task canceled drops its later postExecute and any messages still
            // pending; go then wakes a waiting worker so it sees running false and exits.
            running = false;
            if (tarefa != null)
                tarefa.canceled = true;
            go();
        }
    }
}
