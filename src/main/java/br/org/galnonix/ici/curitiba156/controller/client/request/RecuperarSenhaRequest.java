/*
 * Carries a cpf and an email, set by the constructor in that order, under the class name
 * "Usuario".
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class RecuperarSenhaRequest implements Request {

    public static final String CLASSE = "Usuario";

    public String CPF;
    public String Email;

    public RecuperarSenhaRequest(String cpf,String email) {

        CPF = cpf;

        Email = email;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
