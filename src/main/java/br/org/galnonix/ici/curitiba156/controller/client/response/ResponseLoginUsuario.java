/*
 * Login result: user code, message, success flag, single-character active status, password-change
 * and terms flags, name and authentication data.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

import br.org.galnonix.ici.curitiba156.model.Autenticacao;

public class ResponseLoginUsuario {

    public int CodUsuario;
    public String Mensagem;
    public boolean Retorno;
    public char Ativo;
    public boolean ForcarAlterarSenha;
    public boolean TermoAceite;
    public String Nome;
    public Autenticacao Autenticacao;
}
