/*
 * Carries one session string, set directly by callers, under the class name "Usuario".
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class LoginECidadaoRequest implements Request {

    public static final String CLASSE = "Usuario";

    public String sessao;

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
