/*
 * Response subclass with one string field, retorno, holding the call's result text.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class CartoesResponse extends Response {
    public String retorno;
}
