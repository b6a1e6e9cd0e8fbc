/*
 * Wraps a single user code; unlike its sibling request classes it implements no interface and has
 * no getClassName.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

public class TotalSolicitacaoRequest {
    public int CodUsuario;

    public TotalSolicitacaoRequest(int codUsuario) {
        CodUsuario = codUsuario;
    }
}
