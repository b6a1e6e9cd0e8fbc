/*
 * Carries one int user code, set by the constructor, under the class name "Usuario" used by
 * several user requests here.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class EmailAtivacaoRequest implements Request{
    private static final String CLASSE = "Usuario";

    public int codUsuario;

    public EmailAtivacaoRequest(final int p_codUsuario) {
        codUsuario = p_codUsuario;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }


}
