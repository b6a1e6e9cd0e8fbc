/*
 * Holds a unique identifier and two code/description pairs and renders them with toParam as one
 * slash-separated path string. Any pair value that Util.temValor rejects is written as the text
 * "null".
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class GravarSolicitacaoGravarDadoImportante {

    public GravarSolicitacaoGravarDadoImportante(String idfUnico,
                                                 String codDadoImportante1,
                                                 String descDadoImportante1,
                                                 String codDadoImportante2,
                                                 String descDadoImportante2) {
        this.idfUnico = idfUnico;
        this.codDadoImportante1 = codDadoImportante1;
        this.descDadoImportante1 = descDadoImportante1;
        this.codDadoImportante2 = codDadoImportante2;
        this.descDadoImportante2 = descDadoImportante2;
    }

    public String idfUnico;
    public String codDadoImportante1;
    public String descDadoImportante1;
    public String codDadoImportante2;
    public String descDadoImportante2;

    // Monta os parâmetros separados por "/", usando "null" para valores ausentes
    public String toParam() {

        // Each of the four pair values goes through Util.temValor, and the literal "null" takes
        // the place of any value it rejects, so no position is dropped. For example, with idfUnico
        // "x", codes "3" and "4" and descriptions "a" and "y", all accepted, the result is
        // "x/3/a/4/y"; if "a" is rejected, the result is "x/3/null/4/y". idfUnico is not checked.
        try {
            return this.idfUnico + "/" +
                    (Util.temValor(this.codDadoImportante1) ? this.codDadoImportante1 : "null") + "/" +
                    (Util.temValor(this.descDadoImportante1) ? this.descDadoImportante1 : "null") + "/" +
                    (Util.temValor(this.codDadoImportante2) ? this.codDadoImportante2 : "null") + "/" +
                    (Util.temValor(this.descDadoImportante2) ? this.descDadoImportante2 : "null");
        } catch (Exception e) {
            // Any exception raised while building the string, such as one from Util.temValor,
            // yields the empty string instead of propagating.
            return "";
        }

    }
}
