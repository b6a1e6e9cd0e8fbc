/*
 * Fetches the list of useful phone numbers with a single GET and puts it, or an error message, in
 * the inherited result field. execute dispatches only BUSCAR_TELEFONES and does nothing for any
 * other code.
 */
package br.org.galnonix.ici.curitiba156.controller.task;

import br.org.galnonix.ici.curitiba156.controller.client.Curitiba156Client;
import br.org.galnonix.ici.curitiba156.controller.client.response.TelefoneResponse;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import java.util.List;

public class TelefonesTask extends AbstractTask {

    public static final int BUSCAR_TELEFONES = 1015;

    public TelefonesTask(TaskHandler handler, int task, String msg) {
        super(handler, task, msg);
    }

    @Override
    public void execute() {
        switch(task){
            case BUSCAR_TELEFONES:
                buscarTelefones();
                break;

        }
    }

    /**
     * The three-argument doGet returns a list of TelefoneResponse; a client error leaves its own
     * message in result, while any other exception leaves the fixed message.
     */
    private List<TelefoneResponse> buscarTelefones() {
        try {
            List<TelefoneResponse> telefoneResponseList = (List<TelefoneResponse>) new Curitiba156Client().doGet("TelefonesUteis", TelefoneResponse.class, true);
            result = telefoneResponseList;
            return telefoneResponseList;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os telefones úteis.";
        }
        return null;
    }
}
