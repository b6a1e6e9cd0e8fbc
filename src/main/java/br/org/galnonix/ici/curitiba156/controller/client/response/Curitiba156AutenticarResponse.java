/*
 * Authentication result carrying a token and its validity, both kept as unparsed strings.
 */
package br.org.galnonix.ici.curitiba156.controller.client.response;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class Curitiba156AutenticarResponse extends Response{
    public String token;
    public String validade;
}
