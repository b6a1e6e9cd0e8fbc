/*
 * Holds a user code and a token, both private and set by the constructor, under the class name
 * "User".
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class FirebaseRefreshTokenRequest implements Request {

    private static final String CLASSE = "User";

    private int Codigo;

    private String Token;

    private String DeviceIOS;

    public FirebaseRefreshTokenRequest(int codigousuario, final String token) {
        this.Codigo = codigousuario;
        this.Token = token;
        // DeviceIOS is the string "false", not a boolean, on every instance.
        this.DeviceIOS = "false";
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
