/*
 * Holds an int user code plus a social network type and ID, all set directly by callers, and
 * reports the class name "Usuario".
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class AlterarRedeSocialRequest implements Request {

    public static final String CLASSE = "Usuario";

    public int Codigo;
    public String TipoRedeSocial;
    public String IDRedeSocial;

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
