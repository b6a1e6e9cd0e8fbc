/*
 * Defines three constants, each with a numeric code and a display text from string resources.
 * getTipoSolicitacao maps a code back to its constant, and toString returns the text.
 */
package br.org.galnonix.ici.curitiba156.model;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;

public enum TipoSolicitacao {

    /**
     * The texts are read when the enum class first initializes, so Constants.activity must be set
     * before that.
     */
    SOLICITACAO (1, Constants.activity.getString(R.string.tipo_solicitacao_solicitacao)),
    RECLAMACAO  (4, Constants.activity.getString(R.string.tipo_solicitacao_reclamacao)),
    ELOGIO      (6, Constants.activity.getString(R.string.tipo_solicitacao_elogio));

    public int valor;
    public String descricao;

    TipoSolicitacao(int valor, String descricao) {
        this.valor = valor;
        this.descricao = descricao;
    }

    /**
     * Only 1, 4 and 6 match; any other code, such as 2, gives null.
     */
    public static TipoSolicitacao getTipoSolicitacao(int valor) {
        for (TipoSolicitacao sit : TipoSolicitacao.values()) {
            if (valor == sit.valor)
                return sit;
        }
        return null;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
