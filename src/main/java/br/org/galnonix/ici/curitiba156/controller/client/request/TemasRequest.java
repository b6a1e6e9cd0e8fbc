/*
 * Carries a latitude and longitude pair, both as strings, for a request whose class name comes
 * from the constant returned by getClassName.
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class TemasRequest implements Request {
    /**
     * Returned unchanged by getClassName on every call.
     */
    private static final String CLASSE = "EquipamentosUrbano";
    public String latitude, longitude;

    public TemasRequest(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
