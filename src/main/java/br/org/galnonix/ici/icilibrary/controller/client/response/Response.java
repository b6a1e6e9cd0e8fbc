package br.org.galnonix.ici.icilibrary.controller.client.response;

/**
 * Base of the server answers; toString() gives the server's message, or "" when there is none.
 */
public class Response {

    /**
     * Capitalised to match the server's JSON key.
     */
    public String Mensagem;

    @Override
    public String toString() {
        return Mensagem != null ? Mensagem : "";
    }
}
