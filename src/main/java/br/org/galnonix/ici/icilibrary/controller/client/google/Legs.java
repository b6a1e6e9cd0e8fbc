package br.org.galnonix.ici.icilibrary.controller.client.google;

import java.util.List;

/**
 * A leg of a Directions route; departure_time and arrival_time are only given for transit.
 */
public class Legs {

    public Rotas.Coordenada start_location;
    public Rotas.Coordenada end_location;
    public String start_address;
    public String end_address;
    public Rotas.Texto duration;
    /**
     * Null for routes without transit, because Gson leaves absent keys null.
     */
    public Rotas.Texto departure_time;
    public Rotas.Texto arrival_time;
    public List<Steps> steps;
}
