/*
 * Builds both clients as proxies over the context's LocationManager; ouvintes maps each callback
 * to its listener, so removal unregisters it and a queued last-known fix is dropped once removed.
 */
package stubs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the fused location provider, which lives in Play services (absent under
 * Robolectric): a shadow of LocationServices (named in robolectric.properties) whose clients work
 * on the device's own LocationManager, that is Robolectric's location shadow, where a test sets
 * the device's position. The settings check passes while the GPS provider is on; location updates
 * are the GPS provider's fixes, starting with its last known one.
 */
@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class LocalizacaoFundida {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager gps = context.getSystemService(LocationManager.class);
        Map<LocationCallback, LocationListener> ouvintes = new ConcurrentHashMap<>();
        return cliente(FusedLocationProviderClient.class, (metodo, args) -> {
            if (metodo.equals("requestLocationUpdates") && args.length == 3 && args[1] instanceof LocationCallback) {
                LocationCallback callback = (LocationCallback) args[1];
                Looper looper = args[2] != null ? (Looper) args[2] : Looper.myLooper();
                LocationListener ouvinte = local -> callback.onLocationResult(LocationResult.create(Collections.singletonList(local)));
                ouvintes.put(callback, ouvinte);
                // Only the request's interval is taken; its priority and other options are
                // ignored, unlike the real client.
                gps.requestLocationUpdates(LocationManager.GPS_PROVIDER, ((LocationRequest) args[0]).getIntervalMillis(), 0f, ouvinte, looper);
                new Handler(looper).post(() -> {
                    Location ultima = gps.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (ultima != null && ouvintes.get(callback) == ouvinte) {
                        ouvinte.onLocationChanged(ultima);
                    }
                });
            } else if (metodo.equals("removeLocationUpdates") && args[0] instanceof LocationCallback) {
                LocationListener ouvinte = ouvintes.remove(args[0]);
                if (ouvinte != null) {
                    gps.removeUpdates(ouvinte);
                }
            } else {
                // Any other call, getLastLocation included, throws here, while the real client
                // supports it.
                throw new UnsupportedOperationException(metodo);
            }
            return Tasks.forResult(null);
        });
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Context context) {
        LocationManager gps = context.getSystemService(LocationManager.class);
        return cliente(SettingsClient.class, (metodo, args) -> {
            if (!metodo.equals("checkLocationSettings")) {
                throw new UnsupportedOperationException(metodo);
            }
            // The settings request argument is ignored, unlike the real client, which checks what
            // it asks for.
            return gps.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, null)))
                    : Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
        });
    }

    private interface Chamada {
        Object atender(String metodo, Object[] args);
    }

    /** A client interface answered by the call, with Object's own methods on the proxy itself. */
    private static <T> T cliente(Class<T> tipo, Chamada chamada) {
        InvocationHandler h = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method m, Object[] args) {
                switch (m.getName()) {
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    case "toString":
                        return tipo.getSimpleName() + " (stand-in)";
                    default:
                        return chamada.atender(m.getName(), args);
                }
            }
        };
        return tipo.cast(Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[]{tipo}, h));
    }
}
