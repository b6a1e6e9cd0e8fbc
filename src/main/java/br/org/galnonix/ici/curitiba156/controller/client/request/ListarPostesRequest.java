/*
 * Holds state, city, street, number, latitude and longitude, all as strings set directly by
 * callers, under the class name "Endereco", the same name CoordenadaRequest uses.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class ListarPostesRequest implements Request {

    private static final String CLASSE = "Endereco";

    public String Estado;

    public String Cidade;

    public String Logradouro;

    public String Numero;

    public String Latitude;

    public String Longitude;

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
