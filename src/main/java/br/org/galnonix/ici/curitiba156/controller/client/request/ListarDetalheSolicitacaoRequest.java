/*
 * Wraps a protocol as a String, where other requests here hold protocols as numbers.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

public class ListarDetalheSolicitacaoRequest {

    public String protocoloSolicitacao;

    public ListarDetalheSolicitacaoRequest(String protocolo) {
        this.protocoloSolicitacao = protocolo;
    }
}
