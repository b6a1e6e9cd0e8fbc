/*
 * Answer of the address API that wraps its list of cities.
 */
package br.org.galnonix.ici.icilibrary.controller.client.response.endereco;

import br.org.galnonix.ici.icilibrary.model.endereco.CidadeModel;

import java.util.List;

public class CidadeResponse {

    public List<CidadeModel> cidades;
}
