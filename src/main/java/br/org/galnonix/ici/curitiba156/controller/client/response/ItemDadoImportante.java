/*
 * Selectable item with a code and a name; the constructor zeroes Total and leaves categoria at 0.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

public class ItemDadoImportante {
    public int CodigoItem;
    public String NomeItem;
    public int Total;
    public int categoria;

    public ItemDadoImportante(int codigoItem, String nomeItem) {
        CodigoItem = codigoItem;
        NomeItem = nomeItem;
        Total = 0;
    }

    /**
     * Returns the name, so any string rendering of the item, as in list widgets, shows NomeItem.
     */
    @Override
    public String toString() {
        return NomeItem;
    }
}
