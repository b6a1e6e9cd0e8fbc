/*
 * Outcome of an image recognition: either a list of results or an error message, with the other
 * field left null.
 */
package br.org.galnonix.ici.curitiba156.controller.firebase;

import java.util.List;

public class ReconResult {

    public static final float CORTE = 0.05f;            /*Probabilidade mínima de um resultado*/
    public static final float CORTE_DIFF = 0.3f;
    public static final float RESULT_CORTE = 0.25f;

    public List<Recon> resultado;

    public String error;

    public ReconResult(List<Recon> resultado){
        this.resultado = resultado;
        error = null;
    }

    /**
     * The error form leaves resultado null, so the two forms can be told apart by which field is
     * set.
     */
    public ReconResult(String error){
        this.resultado = null;
        this.error = error;
    }

}
