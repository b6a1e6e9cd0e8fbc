/*
 * Carries a new password set once by the constructor; getClassName returns null rather than a
 * class name.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class AlterarSenhaRequest implements Request {

    public String senhaNova;

    public AlterarSenhaRequest(String senha) {
        this.senhaNova = senha;

    }

    @Override
    public String getClassName() {
        return null;
    }
}
