/*
 * Carries a user code with an optional situation code and protocol; any field a constructor does
 * not set stays at 0.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

public class ListarSolicitacaoRequest {

    public ListarSolicitacaoRequest(int codigoUsuario, int codigoSituacao) {
        this.codigoUsuario = codigoUsuario;
        this.codigoSituacao = codigoSituacao;
    }

    public ListarSolicitacaoRequest(int codigoUsuario, int codigoSituacao, String numero) {
        this.codigoUsuario = codigoUsuario;
        this.codigoSituacao = codigoSituacao;
        // Integer.valueOf throws NumberFormatException for null or non-numeric text and for values
        // outside the int range, such as "3000000000".
        this.protocolo = Integer.valueOf(numero);
    }

    public ListarSolicitacaoRequest(int codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public int codigoUsuario;
    public int codigoSituacao;
    public int protocolo;

}
