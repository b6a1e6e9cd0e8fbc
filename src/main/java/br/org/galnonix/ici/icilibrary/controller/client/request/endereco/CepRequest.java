/*
 * Query body carrying a single postal code (cep) to look up.
 */
package br.org.galnonix.ici.icilibrary.controller.client.request.endereco;

public class CepRequest {

    public String cep;

    public CepRequest(String cep) {
        this.cep = cep;
    }
}
