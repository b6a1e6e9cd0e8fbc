/*
 * Query for the cities of one state, given by its country and state.
 */
package br.org.galnonix.ici.icilibrary.controller.client.request.endereco;

public class CidadeRequest {

    public String pais;
    public String uf;

    public CidadeRequest(String pais, String uf) {
        this.pais = pais;
        this.uf = uf;
    }
}
