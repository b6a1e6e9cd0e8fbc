/*
 * Pairs a user code and a request protocol under the class name "Complementacao". Both are boxed,
 * so either may be null, and the constructor takes the user first and the protocol second.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class ComplementarSolicitacaoRequest implements Request{

    private static final String CLASSE = "Complementacao";

    public Long protocoloSolicitacao;

    public Integer codigoUsuario;

    @Override
    public String getClassName() {
        return CLASSE;
    }

    public ComplementarSolicitacaoRequest(Integer usuario, Long solicitacao) {
        this.codigoUsuario = usuario;
        this.protocoloSolicitacao = solicitacao;
    }
}
