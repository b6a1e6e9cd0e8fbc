package br.org.galnonix.ici.curitiba156.controller.task;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Classe abstrata para definir uma tarefa de ser processada de forma SINCRONA.
 * 
 */
public abstract class AbstractTaskSincrono extends Handler {
	/**
	 * Instância de um TaskHandler para decidir o fluxo após conclusão da tarefa.
	 */
	public TaskHandlerSincrono taskHandler;
	
	/**
	 * Constante que define a mensagem PRE_EXECUTE que será manipulada antes da execução.
	 */
	private static final int PRE_EXECUTE = 1;
	
	/**
	 * Constante que define a mensagem POST_EXECUTE que será manipulada depois da execução.
	 */
	private static final int POST_EXECUTE = 2;
	
	/**
	 * Constante que define a mensagem PUBLISH_PROGRESS para envio de progresso de execução.
	 */
	private static final int PUBLISH_PROGRESS = 3; 
	
	/**
	 * Armazena a mensagem que é exibida ao usuário enquanto a tarefa está em execução.
	 */
	protected String message;
	
	/**
	 * Instância de modal de progresso enquanto a tarefa está em execução.
	 */
	protected Dialog modal;
	
	/**
	 * Código da tarefa sendo executada.
	 */
	public int task;
	
	/**
	 * Objeto retornado pela tarefa após conclusão.
	 */
	public Object result;
	
	/**
	 * Determina se a tarefa foi cancelada.
	 */
	protected boolean canceled;
	
	/**
	 * Método construtor da tarefa sincrona.
	 * @param taskHandler Instância da taskHandler em execução.
	 * @param task Código da tarefa sincrona a ser executada.
	 * @param message Mensagem a ser enviada ao usuário enquanto a tarefa está sendo executada.
	 */
	public AbstractTaskSincrono(TaskHandlerSincrono taskHandler, int task, String message) {
		// Binding to the main looper means handleMessage always runs on the UI thread, even when
		// postExecute or publishProgress is called from a worker thread.
		super(Looper.getMainLooper());
		this.taskHandler = taskHandler;
		this.canceled = false;
		this.message = message;
		this.task = task;
		this.result = null;
	}
	
	/**
	 * Implementação da tarefa em si.
	 */
    public abstract  Object execute();
	
    /**
     * Informa que a tarefa foi cancelada.
     */
	public synchronized void cancel() {
		this.canceled = true;
	}
	
	/**
	 * sobreposição dos métodos de manipulação de respostas.
	 */
	@Override  
	public void handleMessage(Message msg) {
		// Only POST_EXECUTE and PUBLISH_PROGRESS are handled; a PRE_EXECUTE message reaches this
		// switch and is ignored.
		switch(msg.what) {
			case POST_EXECUTE:
				try {
					// Cancellation is checked again here because cancel() may be called after the
					// message was queued but before it is handled.
					if(this.taskHandler != null && !canceled)
						this.taskHandler.postExecuteTask(result, this.task);
				} catch (Exception ex) {
					// Handler exceptions are logged and swallowed so one failing callback doesn't
					// crash the main looper.
					ex.printStackTrace();
				}
				break;
			case PUBLISH_PROGRESS: 
				try {
					if(this.taskHandler != null && !canceled)
						this.taskHandler.publishProgress(msg.obj, this);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
		}
    }
	
	/**
	 * Chamado para retornar se a tarefa foi cancelada.
	 * @return Se a tarefa foi cancelada ou não.
	 */
	public synchronized boolean isCanceled() {
		return this.canceled;
	}
	
	/**
	 * Método utilizado para notificar a tarefa que pós execute deve ser chamado.
	 */
	public void postExecute() {
		try {
			// canceled is read here without the lock that cancel() and isCanceled() use.
			if(this.taskHandler != null && !this.canceled) 
				super.obtainMessage(POST_EXECUTE).sendToTarget();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
	
	/**
	 * Método utilizado para notificar progresso na atualização das informações de uma tarefa que rode em loop.
	 * @param obj Objeto que pode ser retornado pela tarefa com o progresso desejado.
	 */
	public void publishProgress(Object obj) {
		try {
			if(this.taskHandler != null && !this.canceled) {
				// obtainMessage takes the message from the pool with this handler as its target,
				// so sendToTarget delivers it to handleMessage.
				Message msg = super.obtainMessage(PUBLISH_PROGRESS);
				msg.obj = obj;
				msg.sendToTarget();
			}
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
	}
}
