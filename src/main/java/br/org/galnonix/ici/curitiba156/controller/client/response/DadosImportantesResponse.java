/*
 * Describes one data field with its category and items; the two methods derive an icon and a
 * display label from CodigoCategoria.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

import br.org.galnonix.ici.curitiba156.controller.util.Util156;

import java.util.List;

public class DadosImportantesResponse {

    public int Codigo;
    public String Nome;
    public String Tipo;
    public String Valor;
    public String Componente;
    public int Tamanho;
    public int CodigoCategoria;
    public int CodigoAssuntoDadoImp;
    public List<ItemDadoImportante> ItemDadoImportante;

    /**
     * Converts the numeric category to text because Util156.getIcone takes a string; crianca is
     * passed through unchanged.
     */
    public int getPictogramaCategoria(boolean crianca) {
        return Util156.getIcone(String.valueOf(CodigoCategoria), crianca);
    }

    /**
     * Only codes 1, 2, 3 and 7 have their own labels; any other code, such as 4 or 0, yields
     * "Outros".
     */
    public String getAliasCategoria() {
        String retorno = "";
        switch (CodigoCategoria) {
            case 1:
                retorno = "Artigos Infantis";
                break;
            case 2:
                retorno = "Móveis";
                break;
            case 3:
                retorno = "Eletro";
                break;
            case 7:
                retorno = "Vestuário";
                break;
            default:
                retorno = "Outros";
                break;
        }
        return retorno;
    }

}
