/*
 * Runs one map lookup per instance: a constructor stores the inputs and picks a task code, and
 * execute() dispatches on that code to reverse geocoding, address-to-coordinate lookup, street
 * autocomplete, or Google Directions walking and bus routes. Each worker method writes its outcome
 * into the inherited result field: the data, a Portuguese error string, or null. execute ignores
 * their return values. Address work goes through the licensed backend via EnderecoClient when a
 * license code has a value, and through the Android Geocoder otherwise. Route lookups call the
 * Directions web service through requestJSON and map each route to Rotas with Gson.
 */
package br.org.galnonix.ici.icilibrary.controller.task;

import android.location.Address;
import android.location.Geocoder;

import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.client.EnderecoClient;
import br.org.galnonix.ici.icilibrary.controller.client.google.Rotas;
import br.org.galnonix.ici.icilibrary.controller.client.request.google.GoogleAutoCompleteRequest;
import br.org.galnonix.ici.icilibrary.controller.client.request.google.GoogleCoordenadaRequest;
import br.org.galnonix.ici.icilibrary.controller.client.response.google.GoogleAutoCompleteResponse;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.ByteWrapper;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapaLocalTask extends AbstractTask {
    /**
     * Ends in "&" so "origin=" can be appended with no separator; the system property
     * icilibrary.directions.url replaces it and must end the same way.
     */
    private static final String URL_BASE_ROUTES = "https://maps.googleapis.com/maps/api/directions/json?sensor=false&language=pt-BR&";
    /**
     * alternatives=true lets the service return several routes, and each becomes one Rotas entry
     * in the list.
     */
    private static final String BUS_MODE = "&mode=transit&transit_mode=bus&alternatives=true";
    private static final String WALKING_MODE = "&mode=walking&transit_routing_preference=less_walking";
    /**
     * Milliseconds, applied to both the connect and the read timeout, so each phase may take up to
     * 10 seconds.
     */
    private static final int TIME_OUT = 10000;
    /**
     * Bytes read per call when draining a response or error stream.
     */
    private static final int BUFFER_SIZE = 16384;
    /**
     * Task codes that execute() switches on; they are only selectors.
     */
    public static final int DO_POSITION_TO_ADDRESS = 20;
    public static final int DO_ADDRESS_TO_POSITION = 22;
    public static final int DO_ADDRESS_SEARCH_API = 10;
    public static final int DO_ADDRESS_SEARCH_API_LIST = 12;
    public static final int DO_ADDRESS_COORDENADAS = 11;
    public static final int DO_GET_WALKING_ROUTE = 28;
    public static final int DO_GET_BUS_ROUTES = 29;
    /**
     * Read by the address-to-position and search tasks; endereco is read only by
     * DO_ADDRESS_COORDENADAS.
     */
    private String address;
    private EnderecoModel endereco;
    /**
     * origem is the position for reverse geocoding and the start of a route; destino is used only
     * by route lookups.
     */
    private LatLng origem;
    private LatLng destino;
    private String codigoLicenca;
    /**
     * Used only by route lookups; the address lookups use codigoLicenca instead.
     */
    private String google_directions_key;

    /**
     * With a null handler and task code -1, no case in execute() matches, so execute() does
     * nothing unless a task code is set later.
     */
    public MapaLocalTask() {
        super(null, -1, null);
    }

    /**
     * Example: a=(-25.43,-49.27) and b=(-25.44,-49.28) give
     * "...language=pt-BR&origin=-25.43,-49.27&destination=-25.44,-49.28&mode=transit&transit_mode=bus&alternatives=true&key=K".
     */
    private List<Rotas> getBusRoutes(LatLng a, LatLng b, String key) {
        String url = null;
        try {
            url = new StringBuffer()
                    .append(System.getProperty("icilibrary.directions.url", URL_BASE_ROUTES)) //
                    .append("origin=" + a.latitude + "," + a.longitude) //
                    .append("&destination=" + b.latitude + "," + b.longitude) //
                    .append(BUS_MODE) //
                    .append("&key=" + key) //
                    .toString();

            // requestJSON returns null on any failure; response.has then throws, and the catch
            // below sets the same message as for a missing "routes" key.
            JSONObject response = requestJSON(url);

            if (!response.has("routes")) {
                result = "Não foi possível buscar o trajeto.";
                return null;
            }

            Gson gson = new Gson();

            List<Rotas> lista = new ArrayList<Rotas>();
            JSONArray rotas = response.getJSONArray("routes");
            for (int i = 0; i < rotas.length(); i++) {
                // getString yields the JSON text of each route object, which Gson maps to Rotas;
                // an empty "routes" array gives an empty list, not an error.
                lista.add(gson.fromJson(rotas.getString(i), Rotas.class));
            }

            // Stored in result as well as returned, because execute() discards the return value.
            result = lista;
            return lista;
        } catch (Exception e) {
            result = "Não foi possível buscar o trajeto.";
            return null;
        }
    }

    /**
     * Same URL and parsing as getBusRoutes; only the mode suffix differs.
     */
    private List<Rotas> getWalkingRoute(LatLng a, LatLng b,  String key) {
        String url = null;
        try {
            url = new StringBuffer()
                    .append(System.getProperty("icilibrary.directions.url", URL_BASE_ROUTES)) //
                    .append("origin=" + a.latitude + "," + a.longitude) //
                    .append("&destination=" + b.latitude + "," + b.longitude) //
                    .append(WALKING_MODE) //
                    .append("&key=" + key) //
                    .toString();

            JSONObject response = requestJSON(url);

            if (!response.has("routes")) {
                result = "Não foi possível buscar o trajeto.";
                return null;
            }

            Gson gson = new Gson();

            List<Rotas> lista = new ArrayList<Rotas>();
            JSONArray rotas = response.getJSONArray("routes");
            for (int i = 0; i < rotas.length(); i++) {
                lista.add(gson.fromJson(rotas.getString(i), Rotas.class));
            }

            result = lista;
            return lista;
        } catch (Exception e) {
            result = "Não foi possível buscar o trajeto.";
            return null;
        }
    }

    /**
     * Returns address suggestions for a typed street within a state and city, choosing the backend
     * when a license code has a value and the device Geocoder otherwise.
     */
    private List<EnderecoModel> googleAutoComplete(String uf, String cidade, String logradouro, String codigoLicenca) {
        try {
            if (Util.temValor(codigoLicenca)) {
                GoogleAutoCompleteRequest request = new GoogleAutoCompleteRequest(uf, cidade, logradouro);

                // Posts state, city and street to the backend's autocomplete path and expects a
                // JSON list of suggestions.
                List<GoogleAutoCompleteResponse> response = new EnderecoClient(codigoLicenca).doPostList("/v1/geolocalizacao/autocomplete156", request, GoogleAutoCompleteResponse.class);

                if (response != null && response.size() > 0) {
                    List<EnderecoModel> lista = new ArrayList<EnderecoModel>();
                    // The number is taken once from the typed street and passed to every
                    // suggestion, so all entries carry the same number.
                    String numero = EnderecoModel.getNumero(logradouro);

                    for (GoogleAutoCompleteResponse item : response) {
                        lista.add(new EnderecoModel(item, numero));
                    }
                    result = lista;
                    return lista;
                }
            } else {
                // Example: "Rua A 10", "Curitiba", "PR" becomes the query "Rua A 10, Curitiba,
                // PR".
                String endereco = logradouro + ", " + cidade + ", " + uf;
                Geocoder geocoder = new Geocoder(Constants.activity, Locale.getDefault());
                // Asks for at most 20 matches.
                List<Address> addresses = geocoder.getFromLocationName(endereco, 20);
                if (addresses != null && addresses.size() > 0) {
                    List<EnderecoModel> lista = new ArrayList<EnderecoModel>();
                    String numero = EnderecoModel.getNumero(logradouro);
                    for (int i = 0; i < addresses.size(); i++) {
                        EnderecoModel retorno = new EnderecoModel(addresses.get(i));
                        retorno.Numero = numero;
                        lista.add(retorno);
                    }
                    result = lista;
                    return lista;
                }
            }
        } catch (BaseClientException e) {
            e.printStackTrace();
            result = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when either source gives null or an empty list, or after any caught exception,
        // so the caller then finds null in result.
        result = null;
        return null;
    }

    /**
     * Differs from googleAutoComplete only in the backend branch, where suggestions are built
     * without the typed number; the Geocoder fallback still attaches it.
     */
    private List<EnderecoModel> googleAutoCompleteSemNumero(String uf, String cidade, String logradouro, String codigoLicenca) {
        try {
            if (Util.temValor(codigoLicenca)) {
                GoogleAutoCompleteRequest request = new GoogleAutoCompleteRequest(uf, cidade, logradouro);

                List<GoogleAutoCompleteResponse> response = new EnderecoClient(codigoLicenca).doPostList("/v1/geolocalizacao/autocomplete156", request, GoogleAutoCompleteResponse.class);

                if (response != null && response.size() > 0) {
                    List<EnderecoModel> lista = new ArrayList<EnderecoModel>();

                    for (GoogleAutoCompleteResponse item : response) {
                        lista.add(new EnderecoModel(item));
                    }
                    result = lista;
                    return lista;
                }
            } else {
                String endereco = logradouro + ", " + cidade + ", " + uf;
                Geocoder geocoder = new Geocoder(Constants.activity, Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocationName(endereco, 20);
                if (addresses != null && addresses.size() > 0) {
                    List<EnderecoModel> lista = new ArrayList<EnderecoModel>();
                    String numero = EnderecoModel.getNumero(logradouro);
                    for (int i = 0; i < addresses.size(); i++) {
                        EnderecoModel retorno = new EnderecoModel(addresses.get(i));
                        retorno.Numero = numero;
                        lista.add(retorno);
                    }
                    result = lista;
                    return lista;
                }
            }
        } catch (BaseClientException e) {
            e.printStackTrace();
            result = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = null;
        return null;
    }

    /**
     * Completes an address model: with a coordinate it reverse-geocodes and then asks the backend;
     * without one it asks the backend or forward-geocodes the text. It returns the backend answer
     * when one arrives, otherwise the caller's model.
     */
    private EnderecoModel googleCoordenada(EnderecoModel endereco, String codigoLicenca) {
        EnderecoModel retorno = null;
        EnderecoModel comCoordenada = null;
        try {
            LatLng latLon = endereco.getCoordenada();
            // The branch depends only on whether the model already holds a coordinate.
            if (latLon != null) {
                comCoordenada = new EnderecoModel(latLon);
                Geocoder geocoder = new Geocoder(Constants.activity);
                // Reverse geocoding asks for a single best match.
                List<Address> addresses = geocoder.getFromLocation(latLon.latitude, latLon.longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    // Fills the caller's model with the street fields of that match, so the
                    // backend request below is built from them.
                    endereco.setEnderecoByAddress(addresses.get(0));
                    // Latitude and Longitude are cleared on the caller's model itself; they are
                    // put back before the common return if the backend gives no answer.
                    endereco.Latitude = null;
                    endereco.Longitude = null;

                    // Without a license code the method skips the backend and returns the filled
                    // model through the common exit below.
                    if (Util.temValor(codigoLicenca)) {
                        GoogleCoordenadaRequest request = new GoogleCoordenadaRequest(endereco);

                        List<GoogleCoordenadaRequest> response = new EnderecoClient(codigoLicenca).doPostList("/v1/geolocalizacao/coordernadas156", request, GoogleCoordenadaRequest.class);

                        if (response != null && response.size() > 0) {
                            // Only the first backend answer is used.
                            retorno = new EnderecoModel(response.get(0));
                            result = retorno;
                            return retorno;
                        }
                    }
                }
            } else {
                // No coordinate: the model is sent as text to the backend, or forward-geocoded on
                // the device.
                if (Util.temValor(codigoLicenca)) {
                    GoogleCoordenadaRequest request = new GoogleCoordenadaRequest(endereco);

                    List<GoogleCoordenadaRequest> response = new EnderecoClient(codigoLicenca).doPostList("/v1/geolocalizacao/coordernadas156", request, GoogleCoordenadaRequest.class);

                    if (response != null && response.size() > 0) {
                        retorno = new EnderecoModel(response.get(0));
                        if (endereco.getCoordenada() != null) {
                            retorno.Latitude = endereco.Latitude;
                            retorno.Longitude = endereco.Longitude;
                        }
                        result = retorno;
                        return retorno;
                    }
                } else {
                    Geocoder geocoder = new Geocoder(Constants.activity, Locale.getDefault());
                    // toStringBusca() of the model is the search text, and only one match is
                    // requested.
                    List<Address> addresses = geocoder.getFromLocationName(endereco.toStringBusca(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        retorno = new EnderecoModel(addresses.get(0));
                        // Reassigning the local lets the common exit below return the geocoded
                        // model; with no match the input model is returned unchanged.
                        endereco = retorno;
                    }
                }
            }
        } catch (BaseClientException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // comCoordenada is set only in the coordinate branch, so this puts back the latitude and
        // longitude cleared there whenever no backend answer was returned.
        if (comCoordenada != null) {
            endereco.Latitude = comCoordenada.Latitude;
            endereco.Longitude = comCoordenada.Longitude;
        }
        result = endereco;
        return endereco;
    }

    /**
     * synchronized, so calls on one task instance run one at a time; returns the parsed body, or
     * null on any failure.
     */
    private synchronized JSONObject requestJSON(String url) throws Exception {
        JSONObject jsonResult = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            ByteWrapper response = new ByteWrapper();

            // The connection is wrapped for Firebase Performance Monitoring and then cast, so the
            // URL must open an HTTP(S) connection.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            // Caching is off, so each call goes to the network.
            connection.setUseCaches(false);

            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            connection.setDoInput(true);

            is = connection.getInputStream();

            if (is != null) {
                // The body is read in 16 KB chunks into ByteWrapper until read returns -1.
                byte[] buffer = new byte[BUFFER_SIZE];
                int readed;
                while ((readed = is.read(buffer)) != -1) {
                    // Zero-length reads are skipped, so only real bytes are appended.
                    if (readed > 0) {
                        response.append(buffer, readed);
                    }
                }
            }

            // A body that is not a JSON object throws here and ends in the catch, leaving the
            // result null.
            jsonResult = new JSONObject(response.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Reads the error body only to report it; the method still returns null
            try {
                is = connection.getErrorStream();
                // getErrorStream gives null when there is no error body, and then nothing is read.
                if (is != null) {
                    ByteWrapper response = new ByteWrapper();
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int readed;
                    while ((readed = is.read(buffer)) != -1) {
                        if (readed > 0) {
                            response.append(buffer, readed);
                        }
                    }
                    throw new Exception(response.toString());
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        } finally {
            // Closes whichever stream was last assigned, the error stream if one was opened, and
            // then releases the connection.
            if (is != null) {
                is.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return jsonResult;
    }

    @Override
    public void execute() {
        // Each case calls one worker, which stores its outcome in result; a code with no case does
        // nothing.
        switch (task) {
            case DO_POSITION_TO_ADDRESS:
                doPositionToAddress(origem, codigoLicenca);
                break;
            case DO_ADDRESS_TO_POSITION:
                doAddressToPosition(address, codigoLicenca);
                break;
            case DO_ADDRESS_SEARCH_API:
                // Both search tasks take state and city from Constants, and only the street comes
                // from the task.
                googleAutoComplete(Constants.UF, Constants.CIDADE, address, codigoLicenca);
                break;
            case DO_ADDRESS_SEARCH_API_LIST:
                googleAutoCompleteSemNumero(Constants.UF, Constants.CIDADE, address, codigoLicenca);
                break;
            case DO_ADDRESS_COORDENADAS:
                googleCoordenada(endereco, codigoLicenca);
                break;
            case DO_GET_WALKING_ROUTE:
                getWalkingRoute(origem, destino, google_directions_key);
                break;
            case DO_GET_BUS_ROUTES:
                getBusRoutes(origem, destino, google_directions_key);
                break;
        }
    }

    /**
     * Reverse geocoding of origem.
     */
    public MapaLocalTask(TaskHandler loading, LatLng origem, String codigoLicenca) {
        super(loading, DO_POSITION_TO_ADDRESS, "Buscando endereço...");

        this.origem = origem;
        this.codigoLicenca = codigoLicenca;
    }

    /**
     * Wraps the coordinate in a model and completes it through googleCoordenada.
     */
    protected EnderecoModel doPositionToAddress(LatLng origem, String codigoLicenca) {
        EnderecoModel retorno = null;
        try {
            // The model built from a coordinate sends googleCoordenada into its coordinate branch.
            retorno = new EnderecoModel(origem);

            retorno = googleCoordenada(retorno, codigoLicenca);

            // Stays null if building the model throws, because the exception is only printed.
            result = retorno;
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                // Nothing
            }
        }
        return retorno;
    }

    /**
     * Lookup of the coordinate for a typed address.
     */
    public MapaLocalTask(TaskHandler loading, String address, String codigoLicenca) {
        super(loading, DO_ADDRESS_TO_POSITION, "Buscando endereço...");

        this.address = address;
        this.codigoLicenca = codigoLicenca;
    }

    public EnderecoModel doAddressToPosition(String address, String codigoLicenca) {
        EnderecoModel retorno = null;
        try {
            // googleCoordenada picks its branch from getCoordenada() of this model.
            retorno = new EnderecoModel(address);

            retorno = googleCoordenada(retorno, codigoLicenca);

            result = retorno;
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                // Nothing
            }
        }
        return retorno;
    }

    /**
     * Starts as address-to-position; all=true switches to the autocomplete search that keeps the
     * typed number.
     */
    public MapaLocalTask(TaskHandler loading, String address, boolean all, String codigoLicenca) {
        super(loading, DO_ADDRESS_TO_POSITION, "Buscando endereço...");

        if (all) {
            task = DO_ADDRESS_SEARCH_API;
        }

        this.address = address;
        this.codigoLicenca = codigoLicenca;
    }

    /**
     * tipo is used only when all is true; otherwise the task stays address-to-position, and
     * newMessage replaces the default loading text.
     */
    public MapaLocalTask(TaskHandler loading, int tipo, String address, boolean all, String codigoLicenca,
                         String newMessage) {
        super(loading, DO_ADDRESS_TO_POSITION, newMessage);

        if (all) {
            task = tipo;
        }

        this.address = address;
        this.codigoLicenca = codigoLicenca;
    }

    /**
     * Completes an existing address model through googleCoordenada.
     */
    public MapaLocalTask(TaskHandler loading, EnderecoModel endereco, String codigoLicenca) {
        super(loading, DO_ADDRESS_COORDENADAS, "Buscando endereço...");

        this.endereco = endereco;
        this.codigoLicenca = codigoLicenca;
    }

    /**
     * The task code is passed as given, so it should be DO_GET_WALKING_ROUTE or DO_GET_BUS_ROUTES;
     * codigoLicenca is stored but the route lookups use only key.
     */
    public MapaLocalTask(TaskHandler loading, int task, LatLng a, LatLng b, String codigoLicenca, String key) {
        super(loading, task, "Buscando endereço...");

        origem = a;
        destino = b;
        this.codigoLicenca = codigoLicenca;
        google_directions_key = key;
    }
}
