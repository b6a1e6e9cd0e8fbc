/*
 * Bundles a card number, a cpf, a reason ID and reason text under the class name "Cartao". The
 * fields are private, set only by the constructor, and have no getters, so outside code can read
 * them only through reflection, such as a serializer.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class CartaoRequest implements Request {
    private static final String CLASSE = "Cartao";

    private String numeroCartao;
    private String cpf;
    private int motivoId;
    private String textoMotivo;

    public CartaoRequest(String p_numCartao, String p_cpfCartao, int p_idMotivoCartao, String p_txtMotivo) {
        numeroCartao = p_numCartao;
        cpf = p_cpfCartao;
        motivoId = p_idMotivoCartao;
        textoMotivo = p_txtMotivo;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
