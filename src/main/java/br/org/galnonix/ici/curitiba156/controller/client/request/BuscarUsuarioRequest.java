/*
 * Holds an int user code and a CPF string, both set directly by callers, under the class name
 * "Usuario".
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class BuscarUsuarioRequest implements Request {

    public static final String CLASSE = "Usuario";

    public int Codigo;

    public String CPF;

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
