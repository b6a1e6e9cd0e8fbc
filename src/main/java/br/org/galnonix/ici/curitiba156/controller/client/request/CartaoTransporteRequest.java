/*
 * Carries only a cpf, set by the constructor, under the class name "Cartao", the same name
 * CartaoRequest reports.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class CartaoTransporteRequest implements Request {
    private static final String CLASSE = "Cartao";

    public String cpf;

    public CartaoTransporteRequest(String p_cpf){
        this.cpf = p_cpf;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
