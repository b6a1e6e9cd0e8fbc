/*
 * Pairs a Google Maps marker with any object the caller attaches.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.custom;

import com.google.android.gms.maps.model.Marker;

public class MapMarker {
    public Marker marker;
    public Object tag;
}
