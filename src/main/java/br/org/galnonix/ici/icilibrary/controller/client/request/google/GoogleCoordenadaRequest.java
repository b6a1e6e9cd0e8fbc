package br.org.galnonix.ici.icilibrary.controller.client.request.google;

import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

/**
 * Address to geocode; the answer is a list of the same shape with the coordinates filled in.
 */
public class GoogleCoordenadaRequest {

    public String cep;
    public String logradouro;
    public String numero;
    public String bairro;
    public String uf;
    public String cidade;
    public String latitude;
    public String longitude;

    /**
     * logradouro is sent with its type in front, as the answers give it.
     */
    public GoogleCoordenadaRequest(EnderecoModel endereco) {
        cep = endereco.CEP;
        // TipoLogradouro "Rua" with Logradouro "Alfa" gives "Rua Alfa"; when temValor rejects the
        // type, only the name is sent.
        logradouro = Util.temValor(endereco.TipoLogradouro) ? endereco.TipoLogradouro + " " + endereco.Logradouro : endereco.Logradouro;
        numero = endereco.Numero;
        // A missing Bairro sends no neighbourhood instead of failing.
        bairro = endereco.Bairro != null ? endereco.Bairro.Nome : null;
        uf = endereco.Uf;
        cidade = endereco.Cidade;
        latitude = endereco.Latitude;
        longitude = endereco.Longitude;
    }
}
