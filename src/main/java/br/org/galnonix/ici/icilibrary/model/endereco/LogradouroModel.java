/*
 * Street with its postal code, street type, city and state abbreviation; its neighbourhood arrives
 * nested as bairro.bairroInicial.
 */
package br.org.galnonix.ici.icilibrary.model.endereco;

/**
 * Logradouro devolvido pela consulta de CEP.
 */
public class LogradouroModel {

    public String cep;
    public String logradouro;
    public String tipoLogradouro;
    public String nomeCidade;
    public String siglaEstado;
    public BairroLogradouro bairro;

    public static class BairroLogradouro {
        public BairroModel bairroInicial;
    }
}
