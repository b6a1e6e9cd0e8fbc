package stubs.mapas;

import android.content.Context;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the stand-in for the Play services map renderer (see {@link Mapa}): a Robolectric shadow
 * (named in robolectric.properties) of MapsInitializer.initialize(Context), which SupportMapFragment
 * calls when it is created. It gives CameraUpdateFactory and BitmapDescriptorFactory their factory
 * delegates: a camera update is kept as {factory method's name, its arguments} for Mapa to apply,
 * and a bitmap descriptor as what it was made from (drawable id, Bitmap, file name or hue).
 */
@Implements(MapsInitializer.class)
public class SombraMapsInitializer {

    @Implementation
    protected static int initialize(Context context) {
        preparar();
        return 0;
    }

    static void preparar() {
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Mapa.proxy(ICameraUpdateFactoryDelegate.class,
                (p, m, a) -> ObjectWrapper.wrap(new Object[]{m.getName(), a})));
        BitmapDescriptorFactory.zza((zzi) Mapa.proxy(zzi.class,
                (p, m, a) -> ObjectWrapper.wrap(a == null ? "defaultMarker" : a[0])));
    }
}
