/*
 * Base Android map screen that keeps a Google Map camera, a current address model (endereco) and
 * two optional search bars in step, and turns camera positions into address lookups run as
 * background tasks. onCreateView asks for the map asynchronously; onMapReady stores it and
 * setupMap registers the listeners and calls startMap, which picks a start point from the stored
 * address, the GPS fix or Constants.CENTER. A camera move started by a gesture enables
 * dispatching, and the next camera idle queues a WaitMapaTask that waits 800 ms and then requests
 * a reverse lookup unless another move cancels it. Lookup results come back through
 * postExecuteTask and update endereco and the bars. State is written to a file on save and read
 * back in getFragmentArgs.
 */
package br.org.galnonix.ici.icilibrary.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.controller.task.MapaLocalTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.GpsUtil_V2;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.ui.fragment.adapter.SearchEnderecoAdapter;
import br.org.galnonix.ici.icilibrary.ui.fragment.custom.SearchEnderecoBar;
import br.org.galnonix.ici.icilibrary.ui.fragment.custom.SearchRotaBar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import java.util.HashMap;

public abstract class MapaBaseFragment extends BaseFragment implements OnMapReadyCallback,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnCameraIdleListener, SearchEnderecoAdapter.SearchEnderecoListener, GpsUtil_V2.GpsReadyListener {

    /**
     * Degrees-to-radians factor used by distancia.
     */
    private static final double PI_180 =  Math.PI/180;
    /**
     * File under "main/" that onSaveInstanceState writes the state map to and getFragmentArgs
     * reads it back from.
     */
    private static final String STATE_FILE = "mapabasefragment.state";
    /**
     * Default camera zoom and the starting value of the zoom field, which a restored state can
     * replace.
     */
    protected static final float ZOOM = 16.0F;

    protected SearchEnderecoBar searchEndereco;
    protected SearchRotaBar searchRotaBar;
    protected ImageView myLocation;
    protected EnderecoModel endereco;
    protected LatLng center;
    protected SupportMapFragment mapFragment;
    protected GoogleMap map;
    /**
     * Set on each camera idle while dispatching is on; onCameraMoveStarted stops and clears it.
     */
    private WaitMapaTask taskMapa = null;

    /**
     * Passed to every MapaLocalTask this class queues.
     */
    public String codigoLicenca = "";
    public String google_key_direction = "";
    protected float zoom = ZOOM;
    /**
     * When false, startMap never starts the GPS and centers on Constants.CENTER.
     */
    public boolean startGPS = true;
    /**
     * When true, startMap registers this fragment as the GPS listener and waits for onGpsReady
     * instead of using the current fix.
     */
    public boolean waitGPS = true;
    /**
     * Gates searchAddressFromCoordinate and searchAddressFromLocal; searchAddressFromEndereco
     * ignores it.
     */
    public boolean searchAddress = true;
    /**
     * Set by onGpsReady and saved with the state.
     */
    public boolean showLocalizacaoGPS = true;
    /**
     * When false, onViewCreated does not look up mapFragment and setLayoutView skips map and
     * search bar setup.
     */
    public boolean showMap = true;
    /**
     * True only after a camera move started by a user gesture; onCameraIdle queues a lookup only
     * while it is true.
     */
    private boolean dispatchMove = true;

    /**
     * Calcula a distância entre dois pontos
     * @param p1
     * @param p2
     * @return retorna o valor em metros
     */
    public static double distancia(LatLng p1, LatLng p2) {
        // Haversine formula: 0.5 - cos(dLat)/2 equals sin²(dLat/2), and (1 - cos(dLon))/2 equals
        // sin²(dLon/2), so a is the squared half-chord between the points.
        double dLat = PI_180 * (p2.latitude - p1.latitude);
        double dLon = PI_180 * (p2.longitude - p1.longitude);
        double a = 0.5 - Math.cos(dLat) / 2 + Math.cos(p1.latitude * PI_180) * Math.cos(p2.latitude * PI_180) * (1 - Math.cos(dLon)) / 2;
        // Central angle 2·asin(√a) times the mean Earth radius of 6371 km, in meters; for (0,0) to
        // (0,1) a ≈ 0.00007615, the angle ≈ 0.017453 rad, giving about 111195 m.
        return  2 * Math.asin(Math.sqrt(a)) * 6371 * 1000;
    }

    /**
     * Synchronized so the idle callback reads the flag under the same lock that
     * onCameraMoveStarted writes it with.
     */
    private synchronized boolean getDispatchMoveMap() {
        return dispatchMove;
    }

    /**
     * Fallback when the GPS gives no usable fix: reuses center or Constants.CENTER, resets
     * endereco to a coordinate-only model, recenters with onStopMovingMap, clears both bars and
     * queues a reverse lookup if searchAddress allows it.
     */
    private void noAddressFromGps() {
        if (center == null) {
            center = Constants.CENTER;
        }
        endereco = new EnderecoModel(center);

        moveMap(center, true, zoom);

        if (searchEndereco != null) {
            searchEndereco.setEndereco(null);
        }
        if (searchRotaBar != null) {
            searchRotaBar.setEndereco(null, false);
        }
        searchAddressFromCoordinate(center);
    }

    private synchronized void setDispatchMoveMap(boolean value) {
        this.dispatchMove = value;
    }

    /**
     * Limpa o mapa
     */
    public void clearMap() {
        // Before onMapReady there is no map, so the call does nothing.
        if (map == null) {
            return;
        }

        try {
            // Any exception from clearing is swallowed.
            map.clear();
        } catch (Exception e) {}
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        // The Bundle contents are not read; the fields are restored from the state file, and only
        // when savedInstanceState is non-null, i.e. on recreation.
        Bundle args = super.getFragmentArgs(savedInstanceState);
        Gson gson = new Gson();

        if (savedInstanceState != null) {
            // A null result leaves every field at its current value.
            HashMap state = (HashMap) Util.readArgumentsFromFile("main/", STATE_FILE, HashMap.class, false);

            if (state != null) {
                codigoLicenca = (String) state.get("codigoLicenca");
                String json = (String) state.get("center");
                // center and endereco were saved as Gson JSON strings and are parsed back into
                // their types here.
                center = gson.fromJson(json, LatLng.class);
                json = (String) state.get("endereco");
                endereco = gson.fromJson(json, EnderecoModel.class);
                // The cast requires the reader to return the saved float zoom as a Double;
                // floatValue narrows it back, e.g. 16.0 to 16.0F.
                zoom = ((Double) state.get("zoom")).floatValue();
                startGPS = (boolean) state.get("startGPS");
                searchAddress = (boolean) state.get("searchAddress");
                showLocalizacaoGPS = (boolean) state.get("showLocalizacaoGPS");
                showMap = (boolean) state.get("showMap");
                dispatchMove = (boolean) state.get("dispatchMove");
            }
        }
        return args;
    }

    @Override
    protected void getLayoutField(View view) {
        // Any of these views may be absent from the layout, and later code null-checks each before
        // use.
        searchEndereco = view.findViewById(R.id.search_endereco);
        searchRotaBar = view.findViewById(R.id.searchRota);
        myLocation = view.findViewById(R.id.my_location);
    }

    @Override
    protected void loadData() {

    }

    /**
     * Move a câmera do mapa e dispara as rotinas de pesquisa de endereço e coordenadas
     * @param position
     * @param execute
     */
    protected synchronized void moveMap(CameraUpdate position, boolean execute) {
        if (map == null || position == null) {
            return;
        }

        map.moveCamera(position);
        LatLng pos = map.getCameraPosition().target;
        endereco = new EnderecoModel(pos);
        if (execute) {
            onStopMovingMap(pos);
        }
    }

    /**
     * Move a câmera do mapa para a latlng informada  e dispara as rotinas de pesquisa de endereço e coordenadas
     * @param position
     * @param execute chama o método que dispara as rotinas de pesquisa de endereço e coordenadas
     */
    protected synchronized void moveMapAnimated(LatLng position, boolean execute) {
        if (map == null || position == null) {
            return;
        }
        CameraUpdate camera = CameraUpdateFactory.newLatLng(position);
        map.animateCamera(camera);
        if (execute) {
            onStopMovingMap(position);
        }
    }

    /**
     * Programmatic moves leave dispatching off, so only a camera settled after a gesture queues a
     * delayed lookup for its target.
     */
    public void onCameraIdle() {
        if (getDispatchMoveMap()) {
        LatLng pos = map.getCameraPosition().target;
            taskMapa = new WaitMapaTask(this, pos);
            getTaskService().addTask(taskMapa);
        }
    }

    /**
     * Any new move first cancels the pending delayed lookup, so dragging again within the delay
     * drops the previous request.
     */
    public void onCameraMoveStarted(int i) {
        if (taskMapa != null) {
            taskMapa.stop();
            taskMapa = null;
        }
        // Gesture moves enable dispatching for the next idle; API and developer moves such as
        // moveMap disable it.
        if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            setDispatchMoveMap(true);
        } else {
            setDispatchMoveMap(false);
        }

        // After a drag the shown address no longer matches the camera, so the bars and their
        // result lists are cleared.
        if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            if (searchEndereco != null) {
                searchEndereco.setEndereco(null);
                searchEndereco.resetList();
            }
            if (searchRotaBar != null) {
                searchRotaBar.resetList();
            }

        }
    }

    /**
     * Handles the my-location view: without a GPS fix it shows a toast, otherwise it recenters on
     * the fix through setCoordenadaFromGps; other views go to the base class.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.my_location) {
            if (this.activity.getGpsUtil().getCoordenada() == null) {
                showLongToast("Não foi possível determinar sua localização.");
                return;
            }
            setCoordenadaFromGps(false);
            return;
        }
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The map arrives later in onMapReady; setLayoutView asks for it again when showMap is
        // true.
        View rootView = inflater.inflate(R.layout.template_fragment_mapa, container, false);
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        return rootView;
    }

    @Override
    public synchronized void onGpsReady() {
        if (activity.getGpsUtil().isBlocked()) {
            // Não faz a consulta de endereço através do GPS
            noAddressFromGps();
            showLocalizacaoGPS = false;
        } else if (activity.getGpsUtil().getCoordenada() == null) {
            // Não conseguiu obter as coordenadas
            noAddressFromGps();
            showLocalizacaoGPS = true;
        } else if (activity.getGpsUtil().getCoordenada() != null && activity.getGpsUtil().getCoordenada().getCoordenada() != null) {
            // Se obteve as coordenadas com sucesso
            showLocalizacaoGPS = true;
            setCoordenadaFromGps(true);
        } else {
            // Não há coordenadas
            noAddressFromGps();
            showLocalizacaoGPS = false;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Camera methods do nothing until this assignment because each checks map for null.
        this.map = googleMap;
        setupMap();
    }

    /**
     * Returning true consumes the click, so the map skips its default marker behavior of centering
     * and opening the info window.
     */
    public boolean onMarkerClick(Marker arg) {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();

        // Nine entries, one per key read in getFragmentArgs.
        HashMap state = new HashMap(9);
        state.put("codigoLicenca", codigoLicenca);
        // LatLng and EnderecoModel are stored as JSON strings so the map holds only strings,
        // numbers and booleans.
        state.put("center", gson.toJson(center));
        state.put("endereco", gson.toJson(endereco));
        state.put("zoom", zoom);
        state.put("startGPS", startGPS);
        state.put("searchAddress", searchAddress);
        state.put("showLocalizacaoGPS", showLocalizacaoGPS);
        state.put("showMap", showMap);
        state.put("dispatchMove", dispatchMove);

        Util.saveArgumentsToFile("main/", STATE_FILE, state);
    }

    @Override
    public void onSelectEndereco(EnderecoModel endereco) {
        if (endereco == null) {
            return;
        }
        this.endereco = endereco;
        LatLng pos = endereco.getCoordenada();
        if (pos != null) {
            moveMap(pos, true, zoom);
        } else {
            searchAddressFromEndereco(endereco);
        }
        if (searchEndereco != null) {
            searchEndereco.setEndereco(endereco);
            this.searchEndereco.resetList();
        }
        if (searchRotaBar != null) {
            // The second argument tells the route bar whether coordinates for the address are
            // already known.
            searchRotaBar.setEndereco(endereco, (pos != null) /*search coordenadas*/);
            this.searchRotaBar.resetList();
        }
    }

    /**
     * Método chamado quando o usuário para de mover o mapa
     * @param pos
     */
    public void onStopMovingMap(LatLng pos) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The map fragment is looked up again only when the map is shown.
        if (showMap) {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        }
    }

    @Override
    public void postExecuteTask(Object result, int task_id) {
        // Routes task results by task id; the handlers for 20 and 22 receive the result unchecked
        // and handle null themselves.
        switch (task_id) {
            case 20:
                setPositionToAddress((EnderecoModel) result);
                break;

            case 22:
                setAddressToPosition((EnderecoModel) result);
                break;

            case 11:
                if (result instanceof EnderecoModel) {
                    EnderecoModel endereco = (EnderecoModel) result;
                    // A missing Numero becomes "0" before the address is selected; results of any
                    // other type are ignored.
                    endereco.Numero = endereco.Numero == null ? "0" : endereco.Numero;
                    onSelectEndereco(endereco);
                }
                break;
        }
    }

    /**
     * Serviço DE Consulta de endereço através da coordenada
     * @param pos
     */
    protected synchronized void searchAddressFromCoordinate(LatLng pos) {
        // Reverse lookup, coordinate to address; the result returns through postExecuteTask.
        if (!searchAddress) {
            return;
        }
        getTaskService().addTask(new MapaLocalTask(this, pos, this.codigoLicenca));
    }

    /**
     * Serviço DE Consulta de coordenada através de um endereço completo ou parcial
     * @param endereco
     */
    protected synchronized void searchAddressFromEndereco(EnderecoModel endereco) {
        // Forward lookup from a full or partial address; unlike the other searches it does not
        // check searchAddress.
        getTaskService().addTask(new MapaLocalTask(this, endereco, this.codigoLicenca));
    }

    /**
     *  Consulta de coordenada através do nome do lugar, cidade e UF
     * @param place
     * @param cidade
     * @param bounds
     */
    protected synchronized void searchAddressFromLocal(String place, String cidade, boolean bounds) {
        if (!searchAddress) {
            return;
        }
        // Pesquisa o endereço
        getTaskService().addTask(new MapaLocalTask(this, place + (Util.temValor(cidade) ? ", "+cidade : ""), bounds, this.codigoLicenca));
    }

    /**
     * Merges a lookup result into the current endereco rather than replacing it, updates the bars
     * and recenters on the result's coordinate; a null result clears the bars and shows a toast.
     */
    protected void setAddressToPosition(EnderecoModel result) {
        if (result == null) {
            if (searchEndereco != null) {
                searchEndereco.setEndereco(null);
            }
            if (searchRotaBar != null) {
                searchRotaBar.setEndereco(null, false);
            }
            showLongToast("Endereço não encontrado.");
            return;
        }
        endereco.completaEndereco(result);
        if (searchEndereco != null) {
            searchEndereco.setEndereco(endereco);
        }
        if (searchRotaBar != null) {
            searchRotaBar.setEndereco(endereco, false);
        }
        // With a null coordinate moveMap returns early, so only the bars change.
        moveMap(result.getCoordenada(), true, zoom);
    }

    /**
     * Seta as coordenadas de acordo com a posição atual do GPS
     */
    public void setCoordenadaFromGps(boolean execute) {
        // Uses the GPS fix as the new endereco model when it has a coordinate; without one nothing
        // changes.
        EnderecoModel endereco = this.activity.getGpsUtil().getCoordenada();
        LatLng pos = (endereco != null)?endereco.getCoordenada():null;

        if (pos != null) {
            // Seta o endereço atual
            this.endereco = endereco;
            // Centraliza o mapa nas coordenadas
            moveMap(pos, true, zoom);

            // A fix that already carries a street name is shown as it is; otherwise the bars are
            // cleared until the queued reverse lookup returns.
            if (Util.temValor(this.endereco.Logradouro)) {
                if (searchEndereco != null) {
                    searchEndereco.setEndereco(this.endereco);
                }
                if (searchRotaBar != null) {
                    searchRotaBar.setEndereco(this.endereco, false);
                }
            } else {
                searchAddressFromCoordinate(pos);
                if (searchEndereco != null) {
                    searchEndereco.setEndereco(null);
                }
                if (searchRotaBar != null) {
                    searchRotaBar.setEndereco(null, false);
                }
            }
            return;
        }
    }

    @Override
    protected void setFragmentArguments(Bundle savedInstanceState) {

    }

    @Override
    protected void setLayoutView(View rootView, Bundle savedInstanceState) {
        // map is nulled so camera methods do nothing until the new async request calls onMapReady
        // again.
        if (showMap) {
            map = null;
            mapFragment.getMapAsync(this);
            if (searchEndereco != null) {
                searchEndereco.setSearchBar(this, this);
            }
            if (searchRotaBar != null) {
                searchRotaBar.setSearchBar(this, this);
            }
        }
    }

    /**
     * Informa o endereco correspondente à coordenada passada através do evento
     * postExecuteTask da task MapaLocalTask
     * @param result
     */
    protected void setPositionToAddress(EnderecoModel result) {
        // Replaces endereco wholesale, unlike setAddressToPosition; a result without a street name
        // is still shown, with a toast.
        if (result != null) {
            endereco = result;
            if (searchEndereco != null) {
                searchEndereco.setEndereco(endereco);
            }
            if (searchRotaBar != null) {
                searchRotaBar.setEndereco(endereco, false);
            }
            if (!Util.temValor(result.Logradouro)) {
                showLongToast("Endereço não encontrado.");
            }
        } else {
            // A null result also drops the current address model.
            endereco = null;
            if (searchEndereco != null) {
                searchEndereco.setEndereco(null);
            }
            if (searchRotaBar != null) {
                searchRotaBar.setEndereco(null, false);
            }
            showLongToast("Endereço não encontrado.");
        }
    }

    @Override
    protected void setViewEvent(View rootView, Bundle savedInstanceState) {
        // Routes clicks on the my-location view to onClick.
        if (myLocation != null) {
            myLocation.setOnClickListener(this);
        }
    }

    /**
     * Seta a configuração do mapa
     */
    protected synchronized void setupMap() {
        // All listener callbacks go to this fragment; map clicks have no handler.
        if (map == null) {
            return;
        }
        // Seta os listener do mapa
        map.setOnCameraIdleListener(this);
        map.setOnCameraMoveStartedListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(null);

        // Seta as configurações do mapa
        map.setBuildingsEnabled(true);
        map.setIndoorEnabled(false);
        // The built-in location layer and its button stay off; the myLocation view and the GPS
        // helper take their place.
        map.setMyLocationEnabled(false);

        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this.activity, R.raw.maps_style_json));

        UiSettings settings = map.getUiSettings();
        settings.setCompassEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        settings.setMapToolbarEnabled(false);

        // With direction true, startMap also places the camera besides starting the GPS.
        startMap(true);
    }

    /**
     * Mostra o botão que inicia a rota
     */
    public void showRotaButton() {
        if (searchEndereco != null) {
            searchEndereco.showRotaButton(this);
        }
    }

    /**
     * Centraliza o mapa do local nas coordenadas do endereço informado.
     * Caso não exista o endereço, mostra as coordenadas através do GPS ou do CENTER
     */
    protected synchronized void startMap(boolean direction) {
        // Chooses the start point: an endereco with coordinates and a street name is shown as is;
        // coordinates alone trigger a reverse lookup; a street name alone triggers a text search;
        // otherwise the GPS or Constants.CENTER is used. With direction false only the GPS is
        // started.
        if (direction) {
            if (this.endereco == null || this.endereco.getCoordenada() == null || !Util.temValor(this.endereco.Logradouro)) {
                // In this branch the street name is missing, so the coordinate is used and the
                // address is looked up from it.
                if (this.endereco != null && this.endereco.getCoordenada() != null) {
                    if (startGPS) {
                        // Inicia o GPS
                        this.activity.getGpsUtil().startGPS(null);
                    }
                    // Centraliza o mapa na posição inicial
                    moveMap(this.endereco.getCoordenada(), true, zoom);

                    if (searchEndereco != null) {
                        searchEndereco.setEndereco(null);
                    }
                    if (searchRotaBar != null) {
                        searchRotaBar.setEndereco(null, false);
                    }
                    // Pesquisa o endereço informado
                    searchAddressFromCoordinate(this.endereco.getCoordenada());

                    return;
                }
                else if (this.endereco != null && Util.temValor(this.endereco.Logradouro)) {
                    // In this branch the coordinate is missing, so the map waits at
                    // Constants.CENTER without onStopMovingMap while the address text is searched.
                    if (startGPS) {
                        // Inicia o GPS
                        this.activity.getGpsUtil().startGPS(null);
                    }

                    // Centraliza o mapa na posição inicial
                    moveMap(Constants.CENTER, false, zoom);

                    String cidade = ", ";
                    if (Util.temValor(this.endereco.Cidade)) {
                        // With Cidade "X" and Estado "Y", cidade becomes ", X, X, Y"; without
                        // Cidade the Constants values fill the same pattern.
                        cidade += this.endereco.Cidade + ", "+ this.endereco.Cidade + ", " + this.endereco.Estado;
                    } else {
                        cidade += Constants.CIDADE + ", " + Constants.CIDADE + ", " + Constants.UF;
                    }

                    if (searchEndereco != null) {
                        searchEndereco.setEndereco(null);
                    }
                    if (searchRotaBar != null) {
                        searchRotaBar.setEndereco(null, false);
                    }

                    // Define o endereço localizado para pesquisa
                    searchAddressFromLocal((Util.temValor(this.endereco.TipoLogradouro) ? this.endereco.TipoLogradouro +" " : "") +
                            this.endereco.Logradouro + (Util.temValor(this.endereco.Numero) ? "," + this.endereco.Numero : ""), cidade,
                            false);

                    return;
                }

                // Caso não exista o endereço
                // Pesquisa através do GPS
                if (startGPS) {
                    // Inicia o GPS
                    this.activity.getGpsUtil().startGPS(waitGPS ? this : null);
                    EnderecoModel endereco = this.activity.getGpsUtil().getCoordenada();
                    // While waiting, or with no fix yet, the map is parked on center with a
                    // coordinate-only model and no lookup, leaving the lookup to onGpsReady.
                    if (waitGPS || endereco == null || endereco.getCoordenada() == null) {
                        // Se deve aguardar o GPS ou se as coordenadas são nulas
                        if (center == null) {
                            center = Constants.CENTER;
                        }
                        // Seta o endereço para o valor default do centro
                        this.endereco = new EnderecoModel(center);

                        // Centraliza o mapa na posição inicial
                        moveMap(center, false, zoom);
                        return;
                    }
                    // Seta a posição procura no endereco correspondente a ela
                    setCoordenadaFromGps(true);
                } else {
                    // Se não deve obter a localização através do GPS
                    center = Constants.CENTER;
                    this.endereco = new EnderecoModel(center);

                    LatLng pos = this.endereco.getCoordenada();

                    // Centraliza o mapa na posição inicial
                    moveMap(pos, true, zoom);

                    if (searchEndereco != null) {
                        searchEndereco.setEndereco(null);
                    }
                    if (searchRotaBar != null) {
                        searchRotaBar.setEndereco(null, false);
                    }
                    // Pesquisa o endereço informado
                    searchAddressFromCoordinate(pos);
                }
                return;
            } else {
                if (startGPS) {
                    // Inicia o GPS
                    this.activity.getGpsUtil().startGPS(null);
                }
                // Centraliza o mapa nas coordenadas do endereço informado
                moveMap(this.endereco.getCoordenada(), true, zoom);

                if (searchEndereco != null) {
                    searchEndereco.setEndereco(this.endereco);
                }
                if (searchRotaBar != null) {
                    searchRotaBar.setEndereco(this.endereco, false);
                }
                return;
            }
        }

        if (startGPS) {
            // Inicia o GPS
            this.activity.getGpsUtil().startGPS(waitGPS ? this : null);
        }
    }

    /**
     * Changes only the camera zoom; the zoom field used by later moveMap calls is left as it was.
     */
    protected synchronized void zoomMap(float zoom) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(zoom);
        map.moveCamera(cameraUpdate);
    }

    /**
     * Move a câmera do mapa e dispara as rotinas de pesquisa de endereço e coordenadas
     * @param pos
     * @param execute
     * @param zoom
     */
    protected synchronized void moveMap(LatLng pos, boolean execute, float zoom) {
        // Unlike the CameraUpdate overload, this one leaves endereco unchanged.
        if (map == null || pos == null) {
            return;
        }

        // Centraliza o mapa nas coordenadas do endereço informado
        if (zoom > 0) {
            CameraPosition camera = CameraPosition.builder().target(pos).zoom(zoom).build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(camera));
        } else {
            CameraPosition camera = CameraPosition.builder().target(pos).build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(camera));
        }

        // The move is instant and counts as a developer move, so the camera idle that follows
        // queues no delayed lookup; the caller decides through execute whether subclasses are
        // notified.
        if (execute) {
            onStopMovingMap(pos);
        }
    }

    /**
     * Delay before a reverse lookup after a gesture: it waits on its own monitor and then, unless
     * stopped, sets the outer endereco, queues the lookup and fires onStopMovingMap.
     */
    protected class WaitMapaTask extends AbstractTask {
        private static final int WAIT_MAPA_TASK = 5487564;

        private MapaBaseFragment fragment;
        private LatLng target;
        private boolean cancel = false;

        public WaitMapaTask(MapaBaseFragment fragment, LatLng target) {
            super(fragment, WAIT_MAPA_TASK, null);
            this.fragment = fragment;
            this.target = target;
        }

        /**
         * Delay in milliseconds; a new move inside this window stops the task and its lookup never
         * runs.
         */
        private static final int TEMPO = 800;

        /**
         * Both waitTime and stop lock the task, so a stop that comes before the wait sets cancel
         * and the wait is skipped, and a stop during the wait wakes it through notify.
         */
        private synchronized void waitTime() {
            try {
                if (!cancel) {
                    wait(TEMPO);
                }
            } catch (Exception e) {
            }

            // Checked again after waking, because stop's notify ends the wait early; exceptions
            // thrown during the wait are swallowed and this check still runs.
            if (!cancel) {
                endereco = new EnderecoModel(this.target);
                searchAddressFromCoordinate(this.target);
                onStopMovingMap(this.target);
            }
        }

        public void execute() {
            waitTime();
        }

        /**
         * Sets cancel before notify, so the waiting thread sees the flag once it wakes.
         */
        public synchronized void stop() {
            this.cancel = true;
            try {
                notify();
            } catch (Exception e) {
            }
        }
    }


}
