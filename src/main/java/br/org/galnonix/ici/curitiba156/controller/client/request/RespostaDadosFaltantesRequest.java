/*
 * Wraps one answer string, set by the constructor.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

public class RespostaDadosFaltantesRequest {

    public String resposta;

    public RespostaDadosFaltantesRequest(String resposta) {
        this.resposta = resposta;
    }

}
