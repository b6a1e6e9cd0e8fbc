/*
 * Holds a long protocol, an int rating and a comment, all set directly by callers, under the class
 * name "Pesquisa".
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class GravarPesquisaSatisfacaoRequest implements Request {

    public long Protocolo;
    public int Avaliacao;
    public String Comentario;

    private static final String CLASSE = "Pesquisa";

    @Override
    public String getClassName() {
        return CLASSE;
    }

}
