/*
 * Carries a cpf and, through the second constructor, a card number and a user code, under the
 * class name "Usuario". The cpf-only constructor leaves the card number null and the user code at
 * 0.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class SaldoCartaoTransporteRequest implements Request {
    private static final String CLASSE = "Usuario";

    public String cpf;

    public String numeroCartao;

    public int codigoUsuario;

    public SaldoCartaoTransporteRequest(String cpf) {
        this.cpf = cpf;
    }

    public SaldoCartaoTransporteRequest(String cpf, String cartao, int usuario) {
        this.cpf = cpf;
        this.numeroCartao = cartao;
        this.codigoUsuario = usuario;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
