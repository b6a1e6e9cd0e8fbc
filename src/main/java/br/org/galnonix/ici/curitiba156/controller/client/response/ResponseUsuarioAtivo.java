/*
 * Response subclass carrying one flag telling whether the user is active.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class ResponseUsuarioAtivo extends Response {
    public boolean ativo;
}
