/*
 * Carries a line ID, a direction and a latitude/longitude pair under the class name "Veiculo".
 */
package br.org.galnonix.ici.curitiba156.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class LinhaOnibusMaisProximoRequest implements Request {

    public String linhaId;

    public String sentido;

    public Double latitude;

    public Double longitude;

    private static final String CLASSE = "Veiculo";

    public LinhaOnibusMaisProximoRequest(final String id, final String sentido,
                                         final double latitude,
                                         final double longitude) {
        this.linhaId = id;
        this.sentido = sentido;
        // The constructor takes primitive doubles and autoboxes them, so any instance it builds
        // starts with non-null coordinates. Because the fields are public, they can still be set
        // to null later.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
