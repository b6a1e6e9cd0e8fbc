/*
 * Carries one long user code, set by the constructor, as a public field.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

public class AceitarTermoUsoRequest {
    public long codigousuario;

    public AceitarTermoUsoRequest(final long codigousuario) {
        this.codigousuario = codigousuario;
    }
}
