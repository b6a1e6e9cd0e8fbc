/*
 * Holds a boxed user code and a cpf, both set by the constructor and either allowed to be null,
 * under the class name "Usuario".
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class ConsultarUsuarioRequest implements Request{

    public static final String CLASSE = "Usuario";

    public Integer codigousuario;

    public String cpf;

    public ConsultarUsuarioRequest(Integer codigousuario, String cpf) {

        this.codigousuario = codigousuario;

        this.cpf = cpf;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }

}
