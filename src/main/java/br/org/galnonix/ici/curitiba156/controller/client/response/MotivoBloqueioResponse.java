/*
 * Block reason id and text; toString returns the text for display.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

public class MotivoBloqueioResponse {
    public int id;
    public String descricao;

    @Override
    public String toString() {
        return descricao;
    }
}
