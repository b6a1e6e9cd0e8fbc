/*
 * Lists the states a Solicitacao can be in, each with a numeric code, display text, a show flag
 * and a total counter. getSituacao turns a stored code back into a constant, and getColor picks
 * the status color resource for display.
 */
package br.org.galnonix.ici.curitiba156.model;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

public enum SituacaoSolicitacao {
    EmAndamento(1, "Em Andamento", true),
    FaltaDados(2, "Falta Dados", true),
    Respondido(3, "Respondido", true),
    Concluido(4, "Concluído", true),;

    public int codigo;
    public String descricao;
    public boolean show;
    /**
     * Starts at 0 and can be changed by anyone; because enum constants are shared, a count written
     * here is seen by every user of the constant.
     */
    public long total;

    private SituacaoSolicitacao(int codigo, String descricao, boolean show) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.show = show;
        this.total = 0l;
    }

    /**
     * Searches by code. For example, 3 gives Respondido, while an unknown code such as 0 or 9
     * falls back to EmAndamento.
     */
    public static SituacaoSolicitacao getSituacao(int codigo) {
        SituacaoSolicitacao[] situacoes = values();
        for (SituacaoSolicitacao situacaoSolicitacao : situacoes)
            if (situacaoSolicitacao.codigo == codigo)
                return situacaoSolicitacao;

        return EmAndamento;
    }


    @Override
    public String toString() {
        return descricao;
    }

    public int getColor() {
        switch (this) {
            case EmAndamento:
                return Util.getColor(R.color.sac_green_status);
            case FaltaDados:
                return Util.getColor(R.color.sac_orange_status);
            case Respondido:
                return Util.getColor(R.color.sac_ciano_status);
            case Concluido:
                return Util.getColor(R.color.sac_blue_status);
        }
        // Not reached for the four constants above, but the compiler needs a return after a switch
        // with no default.
        return Util.getColor(R.color.sac_green_status);
    }
}
