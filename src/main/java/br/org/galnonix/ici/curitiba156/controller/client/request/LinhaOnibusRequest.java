/*
 * Holds a line string and an optional user code; the one-argument constructor leaves codigoUsuario
 * at 0.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

public class LinhaOnibusRequest {

    public String linha;
    public int codigoUsuario;

    public LinhaOnibusRequest(String linha) {
        this.linha = linha;
    }

    public LinhaOnibusRequest(String linha, int codigoUsuario) {
        this.linha = linha;
        this.codigoUsuario = codigoUsuario;
    }
}
