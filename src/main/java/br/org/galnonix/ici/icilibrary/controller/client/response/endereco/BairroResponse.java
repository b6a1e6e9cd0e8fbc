/*
 * Answer of the address API that wraps its list of neighbourhoods.
 */
package br.org.galnonix.ici.icilibrary.controller.client.response.endereco;

import br.org.galnonix.ici.icilibrary.model.endereco.BairroModel;

import java.util.List;

public class BairroResponse {

    public List<BairroModel> bairros;
}
