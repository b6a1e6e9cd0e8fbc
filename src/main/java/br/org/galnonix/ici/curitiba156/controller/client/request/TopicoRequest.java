/*
 * Request holding a user code, a topic and an on/off flag; the second constructor builds a new
 * instance by copying all three fields from another one.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class TopicoRequest implements Request {

    private static final String CLASSE = "Notificacao";

    public int codigoUsuario;
    public String topico;
    public boolean ativar;

    public TopicoRequest() {
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }

    /**
     * Copies field by field, so later assignments to the source's fields do not change this
     * instance.
     */
    public TopicoRequest(TopicoRequest topicoRequest) {
        this.codigoUsuario = topicoRequest.codigoUsuario;
        this.topico = topicoRequest.topico;
        this.ativar = topicoRequest.ativar;
    }
}
