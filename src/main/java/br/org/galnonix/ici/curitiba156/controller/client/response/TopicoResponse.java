/*
 * Notification topic with a value, a title and whether it is active.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

public class TopicoResponse {
    public String valor;
    public String titulo;
    public boolean ativo;
}
