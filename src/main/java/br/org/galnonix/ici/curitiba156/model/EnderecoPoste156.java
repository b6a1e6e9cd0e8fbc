/*
 * Builds an EnderecoModel from a PosteResponse by copying its address and coordinate fields one by
 * one.
 */
package br.org.galnonix.ici.curitiba156.model;

import br.org.galnonix.ici.curitiba156.controller.client.response.PosteResponse;
import br.org.galnonix.ici.icilibrary.model.endereco.BairroModel;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

public class EnderecoPoste156 extends EnderecoModel {

    public EnderecoPoste156(PosteResponse instance) {
        Logradouro = instance.Logradouro;
        setTipoLogradouro();
        Numero = instance.Numero;
        // The Bairro gets -1L as its id and reuses the response's UF and Cidade; UF is also copied
        // into both Estado and Uf.
        Bairro = new BairroModel(-1L,instance.Bairro,instance.UF, instance.Cidade);
        Cidade = instance.Cidade;
        Estado = instance.UF;
        Uf = instance.UF;
        Latitude = instance.Latitude;
        Longitude = instance.Longitude;

    }
}
