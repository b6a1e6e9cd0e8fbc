/*
 * Query for the states (uf) of the given country code.
 */
package br.org.galnonix.ici.icilibrary.controller.client.request.endereco;

public class UfRequest {

    public String pais;

    public UfRequest(String pais) {
        this.pais = pais;
    }
}
