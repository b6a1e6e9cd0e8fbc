/*
 * Pairs a question ID with a chosen alternative ID, both longs set by the constructor, and does
 * not implement Request.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

public class RespostaPesquisaSatisfacao {

    public long pesquisaPerguntaId;
    public long pesquisaAlternativaId;

    public RespostaPesquisaSatisfacao(final long perguntaId, final long alternativaId) {
        this.pesquisaPerguntaId = perguntaId;
        this.pesquisaAlternativaId = alternativaId;
    }
}
