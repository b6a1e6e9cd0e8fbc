/*
 * Survey question with title, chosen answer id, a display mode code and its alternatives, each
 * with an order and a star count.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

import java.util.List;

public class PesquisaSatisfacaoResponse {
    /**
     * Two presentation mode codes, 1 and 2, of the same int type as formaApresentacao.
     */
    public static final int MODO_NORMAL = 1;
    public static final int MODO_ESTRELA = 2;

    public long id;
    public String titulo;
    public String pergunta;
    public long resposta;
    public int formaApresentacao;
    public List<Alternativa> alternativas;

    public class Alternativa {
        public long id;
        public long ordem;
        public String alternativa;
        public int qtdEstrelas;

        /**
         * Returns the alternative text, so the object prints as its label.
         */
        @Override
        public String toString() {
            return alternativa;
        }
    }
}
