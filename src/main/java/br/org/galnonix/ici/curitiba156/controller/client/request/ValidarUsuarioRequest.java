/*
 * Holds a CPF and a birth date as strings; getClassName returns the public CLASSE constant, which
 * other code can also read directly.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class ValidarUsuarioRequest implements Request {
    public static final String CLASSE = "Usuario";

    public String CPF;
    public String DataNascimento;

    @Override
    public String getClassName() {
        return CLASSE;
    };

}
