/*
 * Carries a history type ID, an observation and a user ID that the constructor always sets to
 * null.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

public class DevolverSolicitacaoRequest {

    /**
     * Three preset values for respostaId; the constructor does not check that one of them is
     * passed.
     */
    public static final int RESPOSTA_ACEITA = 8;

    public static final int RESPOSTA_NAO_ACEITA_FECHAR = 9;

    public static final int RESPOSTA_NAO_ACEITA_REABRIR = 37;

    public int tipoHistoricoSolicitacaoId;
    public String observacao;
    public Long usuarioId;

    public DevolverSolicitacaoRequest(int respostaId, String obs) {
        this.tipoHistoricoSolicitacaoId = respostaId;
        this.observacao = obs;
        this.usuarioId = null;
    }
}
