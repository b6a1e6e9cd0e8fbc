/*
 * Wraps one int user code, set by the constructor, without implementing Request.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

public class CodigoUsuarioRequest {

    public int codigoUsuario;

    public CodigoUsuarioRequest(int codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }
}
