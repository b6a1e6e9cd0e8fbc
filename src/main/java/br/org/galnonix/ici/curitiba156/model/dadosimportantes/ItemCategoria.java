package br.org.galnonix.ici.curitiba156.model.dadosimportantes;

/**
 * Item de uma CategoriaDado. Nenhuma tela lê os itens, por isso não há campos.
 */
public class ItemCategoria {
}
