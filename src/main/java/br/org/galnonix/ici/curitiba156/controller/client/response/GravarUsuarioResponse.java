/*
 * Result of saving a user: status flag, message, user code, activation key and active-state text.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

public class GravarUsuarioResponse {
    public String Ativo;
    public int CodigoUsuario;
    public String ChaveAtivacao;
    public boolean Retorno;
    public String Mensagem;
}
