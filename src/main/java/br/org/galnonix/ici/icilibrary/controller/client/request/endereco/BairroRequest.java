/*
 * Query for the neighbourhoods of one city, given by its country, state and city.
 */
package br.org.galnonix.ici.icilibrary.controller.client.request.endereco;

public class BairroRequest {

    public String pais;
    public String uf;
    public String cidade;

    public BairroRequest(String pais, String uf, String cidade) {
        this.pais = pais;
        this.uf = uf;
        this.cidade = cidade;
    }
}
