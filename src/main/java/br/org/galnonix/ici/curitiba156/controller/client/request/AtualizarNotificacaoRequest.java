/*
 * Carries a single request protocol as a long, set by the constructor, and reports "Solicitacao"
 * as its class name through getClassName.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class AtualizarNotificacaoRequest implements Request {
    public long protocoloSolicitacao;

    private static final String CLASSE = "Solicitacao";

    public AtualizarNotificacaoRequest(long protocolo) {
        protocoloSolicitacao = protocolo;
    }


    @Override
    public String getClassName() {
        return CLASSE;
    }
}
