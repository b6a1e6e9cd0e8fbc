/*
 * Wraps one observation string, set by the constructor.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

public class SolicitarCancelamentoRequest {

    public String observacao;

    public SolicitarCancelamentoRequest(String observacao) {
        this.observacao = observacao;
    }
}
