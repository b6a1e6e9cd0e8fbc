/*
 * Fetches the current citizen's topic list with one GET to the ListarTopicosCidadao endpoint and
 * returns it synchronously from execute. It also leaves either the list or an error message in the
 * inherited result field. The user code comes from Curitiba156.SOLICITANTE when that holds a
 * positive code, otherwise from the user returned by Usuario.getUsuarioDb.
 */
package br.org.galnonix.ici.curitiba156.controller.task;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.controller.client.Curitiba156Client;
import br.org.galnonix.ici.curitiba156.controller.client.request.CodigoUsuarioRequest;
import br.org.galnonix.ici.curitiba156.controller.client.response.TopicoResponse;
import br.org.galnonix.ici.curitiba156.model.Usuario;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClient;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;

import java.util.List;

public class TopicoTask extends AbstractTaskSincrono {
    public static final int LISTAR_TOPICOS_CIDADAO = 16;

    public TopicoTask(TaskHandlerSincrono taskHandler, int task) {
        super(taskHandler, task, "Validando informações...");
    }

    //#####################################################################################################

    private List<TopicoResponse> listarTopicosCidadao() {
        try {
            BaseClient cliente = new Curitiba156Client();
            Usuario solicitante = Curitiba156.SOLICITANTE;
            // Falls back to the stored user when no requester is set or its code is not positive;
            // e.g. a SOLICITANTE with Codigo 0 sends the stored user's code instead.
            int codigo = (solicitante != null && solicitante.Codigo > 0 ? solicitante.Codigo : Usuario.getUsuarioDb().Codigo);

            List<TopicoResponse> retorno = (List<TopicoResponse>) cliente.doGet156("ListarTopicosCidadao", "", new CodigoUsuarioRequest(codigo), TopicoResponse.class, true);

            this.result = retorno;

            return retorno;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = e.getMessage();
        }

        return null;
    }

    //#####################################################################################################

    @Override
    public Object execute() {
        // Any task code other than LISTAR_TOPICOS_CIDADAO returns null and leaves result
        // unchanged.
        switch (task) {

            case LISTAR_TOPICOS_CIDADAO:
                return listarTopicosCidadao();
        }

        return null;
    }
}
