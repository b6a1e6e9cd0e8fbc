/*
 * Wraps the request protocol number in a nested inner-class object held by ProtocoloSolicitacaos.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

public class GravarSolicitacao {
    public ProtocoloSolicitacao ProtocoloSolicitacaos;

    public class ProtocoloSolicitacao {
        public String ProtocoloSolicitacao;
    }
}
