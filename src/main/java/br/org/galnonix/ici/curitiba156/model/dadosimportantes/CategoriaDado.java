/*
 * Plain data holder for a category's code, name and list of items.
 */
package br.org.galnonix.ici.curitiba156.model.dadosimportantes;

import java.util.List;

public class CategoriaDado {
    public long codigo;
    public String categoria;
    public List<ItemCategoria> itensCategoria;
}
