/*
 * Carries the same three values as GravarInfoWebRequest, with lower-case field names, and the
 * constructor takes them in the order user, subject code, description.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class GravarInformacaoWebRequest implements Request {

    public static final String CLASSE = "Solicitacao";

    public int usuario;
    public int codAssunto;
    public String descricao;

    public GravarInformacaoWebRequest(int usr, int ca, String dsc) {
        codAssunto = ca;
        usuario = usr;
        descricao = dsc;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
