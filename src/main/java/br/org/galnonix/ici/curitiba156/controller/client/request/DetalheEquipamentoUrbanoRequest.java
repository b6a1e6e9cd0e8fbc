/*
 * Carries a user code, an equipment ID and a donation-point flag; getClassName returns the empty
 * string.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class DetalheEquipamentoUrbanoRequest implements Request {

    public int codigoUsuario;

    public int idEquipamento;

    public boolean pontoDoacao;

    private static final String CLASSE = "";

    @Override
    public String getClassName() {
        return CLASSE;
    }

    /**
     * The arguments come as equipment, then user, then flag, which is not the order the fields are
     * declared in.
     */
    public DetalheEquipamentoUrbanoRequest(int equipamento, int usuario,boolean doacao){

        codigoUsuario = usuario;

        idEquipamento = equipamento;

        pontoDoacao = doacao;
    }
}
