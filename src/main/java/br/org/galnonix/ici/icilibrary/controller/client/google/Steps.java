package br.org.galnonix.ici.icilibrary.controller.client.google;

/**
 * A step of a Directions leg; travel_mode is "WALKING" or "TRANSIT", and transit_details is only
 * given for transit steps.
 */
public class Steps {

    public String travel_mode;
    public Rotas.Coordenada start_location;
    public Rotas.Texto distance;
    public Rotas.Texto duration;
    public Rotas.Caminho polyline;
    /**
     * Null unless travel_mode is TRANSIT; check it before reading line or stops.
     */
    public Transito transit_details;

    public static class Transito {
        public Linha line;
        public String headsign;
        /**
         * Gson leaves 0 when the key is absent.
         */
        public int num_stops;
        public Parada departure_stop;
        public Parada arrival_stop;
        public Rotas.Texto departure_time;
    }

    public static class Linha {
        public String name;
        public String short_name;
    }

    public static class Parada {
        public String name;
    }
}
