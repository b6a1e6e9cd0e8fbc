/*
 * Describes a point as latitude and longitude strings plus a boxed radius, all set by the
 * constructor, under the class name "Endereco". The coordinates stay as text, so the caller
 * decides their format.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class CoordenadaRequest implements Request {

    public String Latitude;
    public String Longitude;
    public Integer Raio;

    private static final String CLASSE = "Endereco";

    @Override
    public String getClassName() {
        return CLASSE;
    }

    public CoordenadaRequest(String latitude,String longitude,Integer raio) {

        Latitude = latitude;

        Longitude = longitude;

        Raio = raio;
    }



}
