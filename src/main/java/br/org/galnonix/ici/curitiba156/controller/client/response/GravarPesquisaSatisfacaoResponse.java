/*
 * Result of saving a survey answer: a success flag and a message text.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

public class GravarPesquisaSatisfacaoResponse {
    public String Mensagem;
    public boolean Retorno;
}
