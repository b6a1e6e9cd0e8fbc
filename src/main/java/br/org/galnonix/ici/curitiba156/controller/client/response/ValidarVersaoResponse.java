/*
 * Version check result: a valid flag and a message.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

public class ValidarVersaoResponse {
    public boolean valida;
    public String mensagem;
}
