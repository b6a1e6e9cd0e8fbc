/*
 * Query for the street types used in one city, given by its country, state and city.
 */
package br.org.galnonix.ici.icilibrary.controller.client.request.endereco;

public class TipoLogradouroRequest {

    public String pais;
    public String uf;
    public String cidade;

    public TipoLogradouroRequest(String pais, String uf, String cidade) {
        this.pais = pais;
        this.uf = uf;
        this.cidade = cidade;
    }
}
