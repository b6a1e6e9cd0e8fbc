package stubs.mapas;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Part of the stand-in for the Play services map renderer (see {@link Mapa}): a Robolectric shadow
 * (named in robolectric.properties) whose getMapAsync hands the callback this fragment's in-memory
 * map on the main looper, as the renderer does once the map is made. Its view is a plain surface
 * where the renderer would draw the map (no tiles are drawn).
 */
@Implements(SupportMapFragment.class)
public class SombraSupportMapFragment {

    @RealObject
    private SupportMapFragment fragmento;
    Mapa mapa;

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout superficie = new FrameLayout(inflater.getContext());
        superficie.setBackgroundColor(0xFFE8ECE4);
        return superficie;
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        SombraMapsInitializer.preparar();
        if (mapa == null) {
            mapa = new Mapa(fragmento);
        }
        new Handler(Looper.getMainLooper()).post(() -> mapa.entregar(callback));
    }
}
