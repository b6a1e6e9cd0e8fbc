/*
 * Holds cpf, password, app version and a platform char, all set directly by callers; Plataforma is
 * the zero char until it is set.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class LoginRequest implements Request{

    public static final String CLASSE = "Usuario";

    public String CPF;

    public String Senha;

    public int VersaoAplicativo;

    public  char Plataforma;

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
