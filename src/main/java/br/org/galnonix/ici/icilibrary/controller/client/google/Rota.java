package br.org.galnonix.ici.icilibrary.controller.client.google;

import java.util.List;

/**
 * Routes cached for a destination coordinate.
 */
public class Rota {

    public double lat;
    public double lng;
    /**
     * lat and lng are the destination these routes were cached for.
     */
    public List<Rotas> rotas;
}
