/*
 * Carries a user code, a subject code and a description, set by the constructor in that order,
 * under the class name "Solicitacao". The fields start with capitals, unlike those of
 * GravarInformacaoWebRequest.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class GravarInfoWebRequest implements Request {

    private static final String CLASSE = "Solicitacao";

    public int Usuario;

    public int CodAssunto;

    public String Descricao;

    public GravarInfoWebRequest(int usuario, int codAssunto, String descricao) {
        Usuario = usuario;
        CodAssunto = codAssunto;
        Descricao = descricao;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
