package br.org.galnonix.ici.icilibrary.controller.client.google;

import java.util.List;

/**
 * One route of a Google Directions answer ("routes" item). Field names are the Directions JSON
 * keys; only the keys the app reads are mapped.
 */
public class Rotas {

    public List<Legs> legs;
    public Caminho overview_polyline;

    /**
     * Encoded polyline.
     */
    public static class Caminho {
        /**
         * Decode before drawing; this is encoded text, not a list of coordinates.
         */
        public String points;
    }

    /**
     * Text of a distance, duration or time, e.g. "5 min".
     */
    public static class Texto {
        public String text;
    }

    public static class Coordenada {
        /**
         * Degrees, as Directions gives them.
         */
        public double lat;
        public double lng;
    }
}
