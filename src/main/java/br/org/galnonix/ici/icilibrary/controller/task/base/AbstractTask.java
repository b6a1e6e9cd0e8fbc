/*
 * Runs subclass work through execute() and reports back on the main thread: the handler is bound
 * to the main Looper, so publishProgress and postExecute only post messages, and handleMessage
 * later passes them to the TaskHandler on the UI thread. The canceled flag is checked both when
 * posting and when delivering, so a task canceled between the two stays silent. The result field
 * is read only at delivery, so a subclass must set it before calling postExecute.
 */
package br.org.galnonix.ici.icilibrary.controller.task.base;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class AbstractTask extends Handler {

    private static final int PRE_EXECUTE = 1;
    private static final int POST_EXECUTE = 2;
    private static final int PUBLISH_PROGRESS = 3;

    protected String message;
    protected boolean canceled;

    protected Dialog modal;

    public TaskHandler taskHandler;
    public Object result;
    public int task;

    public AbstractTask(TaskHandler taskHandler, int task, String message) {
        // Binding to the main Looper moves every delivered callback onto the UI thread, whichever
        // thread builds or runs the task.
        super(Looper.getMainLooper());
        this.taskHandler = taskHandler;
        this.canceled = false;
        this.message = message;
        this.task = task;
        this.result = null;
    }

    public abstract void execute();

    public synchronized void cancel() {
        this.canceled = true;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case PUBLISH_PROGRESS:
                try {
                    // Exceptions from the handler are printed and swallowed so one failing
                    // callback does not end the main looper's dispatch.
                    if (taskHandler != null && !canceled)
                        taskHandler.publishProgress(msg.obj, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case POST_EXECUTE:
                try {
                    if (taskHandler != null && !canceled)
                        taskHandler.postExecuteTask(result, task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public void postExecute() {
        try {
            if (taskHandler != null && !canceled)
                super.obtainMessage(POST_EXECUTE).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void publishProgress(Object progress) {
        try {
            if (taskHandler != null && !canceled) {
                Message msg = super.obtainMessage(PUBLISH_PROGRESS);
                msg.obj = progress;
                msg.sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
