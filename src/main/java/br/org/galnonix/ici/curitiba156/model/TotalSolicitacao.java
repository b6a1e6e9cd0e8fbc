/*
 * Holds a Total count and a Situacao label for one situation code. getSituacaoFromTotal returns
 * the first list entry with that code, or null when the list is null or nothing matches.
 */
package br.org.galnonix.ici.curitiba156.model;

import java.util.List;

public class TotalSolicitacao {
    public long Total;
    public String Situacao;
    public int CodigoSituacao;

    public static TotalSolicitacao getSituacaoFromTotal(List<TotalSolicitacao> listTotalSolicitacao, int cod) {
        if (listTotalSolicitacao != null) {
            for (TotalSolicitacao totSol : listTotalSolicitacao) {
                if (totSol.CodigoSituacao == cod) {
                    return totSol;
                }
            }
        }
        return null;
    }
}
