/*
 * Answer of the address API that wraps its list of states.
 */
package br.org.galnonix.ici.icilibrary.controller.client.response.endereco;

import br.org.galnonix.ici.icilibrary.model.endereco.UfModel;

import java.util.List;

public class UfResponse {

    public List<UfModel> estados;
}
