package stubs.mapas;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzap;
import com.google.android.gms.internal.maps.zzl;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the Play services map renderer, which Robolectric lacks: the delegate behind a real
 * GoogleMap, keeping in memory what the app puts on the map (markers, polylines, circles), the
 * camera, the UI settings and the app's listeners. A camera move fires the camera listeners on the
 * main looper, as a map does after a move. Tests and the host reach a map with {@link #de} or
 * {@link #ultimo}, and play a person's part with the tap and drag methods.
 */
public final class Mapa implements InvocationHandler {

    private static final float ZOOM_MINIMO = 2f;
    private static final float ZOOM_MAXIMO = 21f;
    private static final Map<Class<?>, Object> PADROES = Map.of(boolean.class, false, int.class, 0,
            float.class, 0f, double.class, 0d, long.class, 0L);
    private static final String[] GESTOS = {"RotateGesturesEnabled", "ScrollGesturesEnabled",
            "TiltGesturesEnabled", "ZoomGesturesEnabled"};
    private static Mapa ultimo;

    private final SupportMapFragment fragmento;
    private final GoogleMap googleMap;
    private final Object ui;
    private final List<Forma> formas = new ArrayList<>();
    private final Map<String, Object> ouvintes = new HashMap<>();
    private final Map<String, Object> ajustes = new HashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), ZOOM_MINIMO, 0, 0);
    private Forma janela;
    private View vistaJanela;
    private int proximoId;
    private boolean pronto;

    Mapa(SupportMapFragment fragmento) {
        this.fragmento = fragmento;
        this.googleMap = new GoogleMap((IGoogleMapDelegate) proxy(IGoogleMapDelegate.class, this));
        Map<String, Boolean> ajustesUi = new HashMap<>();
        this.ui = proxy(IUiSettingsDelegate.class, (p, m, a) -> {
            String nome = m.getName();
            if (nome.startsWith("is")) {
                return ajustesUi.getOrDefault(nome.substring(2), !nome.equals("isZoomControlsEnabled"));
            }
            for (String ajuste : nome.equals("setAllGesturesEnabled") ? GESTOS : new String[]{nome.substring(3)}) {
                ajustesUi.put(ajuste, (Boolean) a[0]);
            }
            return null;
        });
    }

    // ---- What tests and the host call ----

    /** The map last handed to an app's onMapReady (perhaps an earlier test's), or null. */
    public static Mapa ultimo() {
        return ultimo;
    }

    /** The map of a fragment (a SupportMapFragment, or a screen holding one) once ready, else null. */
    public static Mapa de(Fragment fragmento) {
        if (fragmento instanceof SupportMapFragment) {
            Mapa mapa = ((SombraSupportMapFragment) Shadow.extract(fragmento)).mapa;
            return mapa != null && mapa.pronto ? mapa : null;
        }
        for (Fragment filho : fragmento.getChildFragmentManager().getFragments()) {
            if (filho instanceof SupportMapFragment) {
                return de(filho);
            }
        }
        return null;
    }

    public GoogleMap googleMap() {
        return googleMap;
    }

    public CameraPosition camera() {
        return camera;
    }

    public List<Marker> marcadores() {
        return lista(zzah.class, p -> new Marker((zzah) p));
    }

    public List<Polyline> polilinhas() {
        return lista(zzap.class, p -> new Polyline((zzap) p));
    }

    public List<Circle> circulos() {
        return lista(zzl.class, p -> new Circle((zzl) p));
    }

    /** What a marker's icon was made from: the drawable id, the Bitmap, the file name, or the hue. */
    public Object icone(Marker marcador) {
        Object icone = forma(marcador).valores.get("icon");
        return icone == null ? null : ObjectWrapper.unwrap((IObjectWrapper) icone);
    }

    /** The marker whose info window shows, or null. */
    public Marker marcadorComJanela() {
        return janela == null ? null : janela.marcador();
    }

    /** The view the app's InfoWindowAdapter gave for the info window that shows, or null. */
    public View vistaJanela() {
        return vistaJanela;
    }

    /** A person's tap on a marker: the app's listener, else what the map does by itself. */
    public void tocarMarcador(Marker marcador) {
        Forma f = forma(marcador);
        if (f == null || !marcador.isVisible()) {
            throw new IllegalArgumentException("Marcador fora do mapa: " + marcador.getId());
        }
        GoogleMap.OnMarkerClickListener ouvinte = ouvinte("setOnMarkerClickListener");
        if (ouvinte == null || !ouvinte.onMarkerClick(f.marcador())) {
            mover(posicao(marcador.getPosition(), camera.zoom), OnCameraMoveStartedListener.REASON_API_ANIMATION, null);
            mostrarJanela(f);
        }
    }

    /** A person's tap on the map at a point: closes the info window, then the app's listener. */
    public void tocarMapa(LatLng ponto) {
        if (janela != null) {
            esconderJanela(janela);
        }
        GoogleMap.OnMapClickListener ouvinte = ouvinte("setOnMapClickListener");
        if (ouvinte != null) {
            ouvinte.onMapClick(ponto);
        }
    }

    /** A person's tap on the info window that shows. */
    public void tocarJanela() {
        GoogleMap.OnInfoWindowClickListener ouvinte = ouvinte("setOnInfoWindowClickListener");
        if (janela != null && ouvinte != null) {
            ouvinte.onInfoWindowClick(janela.marcador());
        }
    }

    /** A person dragging the map to a new centre; nothing moves when scroll gestures are off. */
    public void arrastar(LatLng destino) {
        if (googleMap.getUiSettings().isScrollGesturesEnabled()) {
            mover(posicao(destino, camera.zoom), OnCameraMoveStartedListener.REASON_GESTURE, null);
        }
    }

    // ---- The renderer's part ----

    void entregar(OnMapReadyCallback callback) {
        pronto = true;
        ultimo = this;
        callback.onMapReady(googleMap);
    }

    /** IGoogleMapDelegate, called by the real GoogleMap. */
    @Override
    public Object invoke(Object proxy, Method metodo, Object[] a) throws IllegalAccessException {
        String nome = metodo.getName();
        switch (nome) {
            case "getCameraPosition":
                return camera;
            // Each update lands at once and then always calls onFinish. The real map animates
            // animateCamera calls over time and may call onCancel instead.
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                mover(aplicar((Object[]) ObjectWrapper.unwrap((IObjectWrapper) a[0])),
                        OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION,
                        a.length > 1 ? (GoogleMap.CancelableCallback) ouvinteDe(a[a.length - 1]) : null);
                return null;
            case "addMarker":
            case "addPolyline":
            case "addCircle":
                Forma forma = new Forma(this, "f" + proximoId++, a[0]);
                formas.add(forma);
                return forma.proxy;
            case "clear":
                while (!formas.isEmpty()) {
                    remover(formas.get(0));
                }
                return null;
            case "getUiSettings":
                return ui;
            // These are fixed limits, unlike the real map, whose zoom range depends on the map
            // type and the place shown.
            case "getMinZoomLevel":
                return ZOOM_MINIMO;
            case "getMaxZoomLevel":
                return ZOOM_MAXIMO;
        }
        if (nome.startsWith("setOn") || nome.equals("setInfoWindowAdapter")) {
            ouvintes.put(nome, ouvinteDe(a[0]));
            return null;
        }
        // Plain settings (map type, buildings, my location, style...) are kept and read back.
        if (nome.startsWith("set") && a != null && a.length == 1) {
            ajustes.put(nome.substring(3), a[0]);
            // Boolean setters such as setMapStyle always report success here. The real map returns
            // false when a style cannot be parsed.
            return metodo.getReturnType() == boolean.class ? true : null;
        }
        Object ajuste = ajustes.get(nome.replaceFirst("^(is|get)", ""));
        return ajuste != null ? ajuste : padrao(metodo.getReturnType());
    }

    void remover(Forma forma) {
        esconderJanela(forma);
        formas.remove(forma);
    }

    /** As a map shows an info window: one at a time, drawn by the app's InfoWindowAdapter if any. */
    void mostrarJanela(Forma forma) {
        if (janela != null) {
            esconderJanela(janela);
        }
        janela = forma;
        forma.valores.put("janela", true);
        GoogleMap.InfoWindowAdapter adaptador = ouvinte("setInfoWindowAdapter");
        if (adaptador != null) {
            vistaJanela = adaptador.getInfoWindow(forma.marcador());
            vistaJanela = vistaJanela != null ? vistaJanela : adaptador.getInfoContents(forma.marcador());
        }
    }

    void esconderJanela(Forma forma) {
        forma.valores.put("janela", false);
        if (janela == forma) {
            janela = null;
            vistaJanela = null;
        }
    }

    private Forma forma(Marker marcador) {
        for (Forma f : formas) {
            if (f.id.equals(marcador.getId())) {
                return f;
            }
        }
        return null;
    }

    private <T> List<T> lista(Class<?> tipo, Function<Object, T> envolver) {
        List<T> lista = new ArrayList<>();
        for (Forma f : formas) {
            if (tipo.isInstance(f.proxy)) {
                lista.add(envolver.apply(f.proxy));
            }
        }
        return lista;
    }

    /** Sets the camera, then reports the move on the main looper: started, moving, finished, idle. */
    private void mover(CameraPosition nova, int razao, GoogleMap.CancelableCallback fim) {
        camera = nova;
        new Handler(Looper.getMainLooper()).post(() -> {
            OnCameraMoveStartedListener inicio = ouvinte("setOnCameraMoveStartedListener");
            if (inicio != null) {
                inicio.onCameraMoveStarted(razao);
            }
            GoogleMap.OnCameraMoveListener movendo = ouvinte("setOnCameraMoveListener");
            if (movendo != null) {
                movendo.onCameraMove();
            }
            if (fim != null) {
                fim.onFinish();
            }
            GoogleMap.OnCameraIdleListener parado = ouvinte("setOnCameraIdleListener");
            if (parado != null) {
                parado.onCameraIdle();
            }
        });
    }

    /** The camera after an update that SombraMapsInitializer's factory made: {method's name, args}. */
    private CameraPosition aplicar(Object[] atualizacao) {
        Object[] a = (Object[]) atualizacao[1];
        switch ((String) atualizacao[0]) {
            case "newCameraPosition":
                CameraPosition nova = (CameraPosition) a[0];
                return new CameraPosition(nova.target, limitar(nova.zoom), nova.tilt, nova.bearing);
            case "newLatLng":
                return posicao((LatLng) a[0], camera.zoom);
            case "newLatLngZoom":
                return posicao((LatLng) a[0], (Float) a[1]);
            case "zoomTo":
                return posicao(camera.target, (Float) a[0]);
            case "zoomBy":
            case "zoomByWithFocus":
                return posicao(camera.target, camera.zoom + (Float) a[0]);
            case "zoomIn":
                return posicao(camera.target, camera.zoom + 1);
            case "zoomOut":
                return posicao(camera.target, camera.zoom - 1);
            case "newLatLngBounds":
                View v = fragmento.getView();
                DisplayMetrics tela = fragmento.getResources().getDisplayMetrics();
                // With no laid-out view this falls back to the screen size. The real map throws
                // IllegalStateException for newLatLngBounds when it has no size yet.
                boolean medida = v != null && v.getWidth() > 0;
                return enquadrar((LatLngBounds) a[0], medida ? v.getWidth() : tela.widthPixels,
                        medida ? v.getHeight() : tela.heightPixels, (Integer) a[1]);
            case "newLatLngBoundsWithSize":
                return enquadrar((LatLngBounds) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3]);
            default:
                return camera;
        }
    }

    private CameraPosition posicao(LatLng alvo, float zoom) {
        return new CameraPosition(alvo, limitar(zoom), camera.tilt, camera.bearing);
    }

    private static float limitar(float zoom) {
        return Math.max(ZOOM_MINIMO, Math.min(ZOOM_MAXIMO, zoom));
    }

    /** The centre and the largest zoom that show the bounds, on Web Mercator tiles of 256 dp. */
    private CameraPosition enquadrar(LatLngBounds b, int largura, int altura, int margem) {
        double mundo = 256 * fragmento.getResources().getDisplayMetrics().density;
        double lng = b.northeast.longitude - b.southwest.longitude;
        double lat = mercator(b.northeast.latitude) - mercator(b.southwest.latitude);
        double zx = Math.log(Math.max(1, largura - 2 * margem) / (mundo * (lng < 0 ? lng + 360 : lng) / 360));
        double zy = Math.log(Math.max(1, altura - 2 * margem) / (mundo * lat / (2 * Math.PI)));
        return posicao(b.getCenter(), (float) (Math.min(zx, zy) / Math.log(2)));
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    @SuppressWarnings("unchecked")
    private <T> T ouvinte(String setter) {
        return (T) ouvintes.get(setter);
    }

    /**
     * GoogleMap wraps each listener the app gives in an internal binder object; the app's own
     * listener is that object's field of a GoogleMap.* interface type.
     */
    private static Object ouvinteDe(Object envoltorio) throws IllegalAccessException {
        for (Field campo : envoltorio == null ? new Field[0] : envoltorio.getClass().getDeclaredFields()) {
            if (campo.getType().getDeclaringClass() == GoogleMap.class) {
                campo.setAccessible(true);
                return campo.get(envoltorio);
            }
        }
        return null;
    }

    /** A delegate interface implemented in memory; Object's own methods answer by identity. */
    static Object proxy(Class<?> tipo, InvocationHandler handler) {
        return Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[]{tipo}, (p, m, a) -> {
            if (m.getDeclaringClass() != Object.class) {
                return handler.invoke(p, m, a);
            }
            return m.getName().equals("equals") ? p == a[0]
                    : m.getName().equals("hashCode") ? System.identityHashCode(p) : tipo.getSimpleName();
        });
    }

    /** Defaults for what the stand-in does not keep: zero, false, null, or an empty wrapper. */
    static Object padrao(Class<?> tipo) {
        return tipo == IObjectWrapper.class ? ObjectWrapper.wrap(null) : PADROES.get(tipo);
    }
}
