/*
 * Answer of the address API that wraps its list of streets (LogradouroModel).
 */
package br.org.galnonix.ici.icilibrary.controller.client.response.endereco;

import br.org.galnonix.ici.icilibrary.model.endereco.LogradouroModel;

import java.util.List;

public class LogradouroResponse {

    public List<LogradouroModel> logradouros;
}
