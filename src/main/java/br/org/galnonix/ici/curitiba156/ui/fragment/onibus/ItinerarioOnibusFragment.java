/*
 * Shows one bus line's itinerary on a map, with a colored polyline for each route segment, a
 * marker for each stop of the selected direction, a scrolling list of those same stops and markers
 * for the line's live vehicles. The stored line, stop, route and stop lists come first from a
 * state file and then from the fragment Bundle in getFragmentArgs, and onSaveInstanceState writes
 * them back to that file. startMap either redraws the stored route and stops or queues
 * LinhaOnibusTask 2205, whose result reaches postExecuteTask and then setTrajeto and setPontos.
 * Polling through BuscaLinha calls linhaOnibusTask, which queues task 2210, and its vehicle list
 * replaces the vehicle markers in setVeiculosLinha. The paradas list is shared by the map and the
 * list adapter, so a stop's index is both its marker position and its row.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.onibus;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.task.LinhaOnibusTask;
import br.org.galnonix.ici.curitiba156.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.curitiba156.model.onibus.PontoOnibus;
import br.org.galnonix.ici.curitiba156.model.onibus.TrajetoLinhaOnibus;
import br.org.galnonix.ici.curitiba156.model.onibus.VeiculosLinhaOnibus;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.TrajetoOnibusAdapter;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.MapaBaseFragment156;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the stop list adapter's listener and as the callback object handed to BuscaLinha in
 * startBuscaOnibus.
 */
public class ItinerarioOnibusFragment extends MapaBaseFragment156 implements TrajetoOnibusAdapter.TrajetoAdapterListener, MapaBaseFragment156.BuscaLinhaOnibusTask {

    public static final String TAG = "TRAJETO_ONIBUS";
    /**
     * Name of the file under "main/" that onSaveInstanceState writes and getFragmentArgs reads
     * back.
     */
    private static final String STATE_FILE = "itinerarioonibus.state";

    /**
     * Direction label now shown; compared with the getSentido2 labels of the stops and with the
     * text of the two direction buttons.
     */
    private String sentidoSelecionado = "";
    /**
     * pontoId of the highlighted stop, which insertPontosSentidoMapa uses to decide which marker
     * gets the selected pin.
     */
    private String pontoSelecionado = "-1";

    private View painelPontos;
    private View abaItinerario;

    private LayoutInflater inflater;
    private ViewGroup container;

    private RecyclerView listaPontos;
    private LinearLayoutManager listaManager;
    private TrajetoOnibusAdapter adapter;

    private Marker marker;
    /**
     * Stop markers of the selected direction in insertion order; each stop's index is its position
     * here, and the adapter gets this same list through setDados.
     */
    private List<Marker> paradas;
    /**
     * Live vehicle markers, removed and rebuilt on every task 2210 result; startMap sets it to
     * null so the next update starts a fresh list.
     */
    private List<Marker> veiculosMarker;

    private BitmapDescriptor pinPonto;
    private BitmapDescriptor pinPontoSelecionado;
    private BitmapDescriptor pinVeiculoLinha;

    private LinearLayout painelSentido;
    private TextView sentido1;
    private TextView sentido2;

    private LinhaOnibus linhaOnibus;
    private PontoOnibus pontoOnibus;

    private List<PontoOnibus> pontos;
    private List<TrajetoLinhaOnibus> trajetos;
    /**
     * Stops grouped into consecutive runs by direction label; built once in setPontos, then reused
     * and saved to the state file.
     */
    private List<Sentidos> sentidos;

    /**
     * Screen this itinerary was opened from; passed on to the bottom bar and to the timetable
     * fragment, and saved into the arguments.
     */
    private int origem;

    /**
     * Polling search created in startBuscaOnibus and stopped and dropped in onStop.
     */
    private MapaBaseFragment156.BuscaLinha buscaLinhaOnibus = null;
    private TouchScreenListener touchListener;

    @Override
    public Bundle getFragmentArgs(Bundle args) {
        Bundle b = super.getFragmentArgs(args);
        Gson gson = new Gson();
        if (args != null) {
            // Saved state is read from a file, not from the Bundle, and it takes precedence when it
            // belongs to the same line as the Bundle.
            // Bundle values below fill in only what the file did not provide.
            HashMap<String, String> arguments = Util.readArgumentsFromFile("main/", STATE_FILE, HashMap.class, false);
            // The Bundle's line is parsed only so that its id can be checked against the saved
            // line.
            LinhaOnibus linhaArgs = b != null ? gson.fromJson(b.getString("linhaOnibus"), LinhaOnibus.class) : null;
            if (arguments != null && linhaArgs != null) {
                LinhaOnibus linhaSalva = gson.fromJson(arguments.get("linhaOnibus"), LinhaOnibus.class);
                // Ids are compared as strings. If the file has no line, or holds a different one
                // (saved 203 against a requested 216), the whole file state is dropped and every
                // field comes from the Bundle.
                if (linhaSalva == null || !String.valueOf(linhaSalva.id).equals(String.valueOf(linhaArgs.id))) {
                    arguments = null;
                }
            }
            if (arguments != null) {
                this.linhaOnibus = gson.fromJson(arguments.get("linhaOnibus"), LinhaOnibus.class);
                this.pontoOnibus = gson.fromJson(arguments.get("pontoOnibus"), PontoOnibus.class);
                this.trajetos = gson.fromJson(arguments.get("trajetos"), new TypeToken<List<TrajetoLinhaOnibus>>() {
                }.getType());
                this.pontos = gson.fromJson(arguments.get("pontos"), new TypeToken<List<PontoOnibus>>() {
                }.getType());
                this.sentidos = gson.fromJson(arguments.get("sentidos"), new TypeToken<List<Sentidos>>() {
                }.getType());
                this.sentidoSelecionado = arguments.get("sentidoSelecionado");
                this.pontoSelecionado = arguments.get("pontoSelecionado");
            }
        }
        // origem always comes from the Bundle; the stop and line come from it only when the file
        // left them null.
        if (b != null) {
            this.origem = b.getInt("origem");
            if (this.pontoOnibus == null) {
                this.pontoOnibus = gson.fromJson(b.getString("pontoOnibus"), PontoOnibus.class);
            }
            if (this.linhaOnibus == null) {
                this.linhaOnibus = gson.fromJson(b.getString("linhaOnibus"), LinhaOnibus.class);
            }
        }
        return b;
    }

    @Override
    protected void getLayoutField(View view) {
        super.getLayoutField(view);
        this.painelSentido = (LinearLayout) view.findViewById(R.id.painel_sentido);
        this.painelPontos = view.findViewById(R.id.painel_pontos);
        this.abaItinerario = view.findViewById(R.id.aba_itinerario);
        this.listaPontos = (RecyclerView) view.findViewById(R.id.lista_pontos);
        this.sentido1 = (TextView) view.findViewById(R.id.sentido1);
        this.sentido2 = (TextView) view.findViewById(R.id.sentido2);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void linhaOnibusTask() {
        if (this.linhaOnibus != null) {
            // Task id 2210 routes the result to the vehicle branch of postExecuteTask. Nothing is
            // queued while no line is known.
            getTaskService().addTask(new LinhaOnibusTask(this, 2210, this.linhaOnibus, ""));
        }
    }

    /**
     * Left empty because loading starts from startMap.
     */
    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.horario:
                // Opens the timetable for the same line, passing origem so the next screen keeps
                // the same origin.
                HorarioOnibusDetalheFragment horarioFragment = HorarioOnibusDetalheFragment.newInstance(this.linhaOnibus, this.origem);
                this.activity.replaceFragment(horarioFragment);
                break;

            case R.id.sentido1:
                // Choosing a direction colors its label with the primary color and the other with
                // the text color, then rebuilds the markers and the list through setSentido.
                // Tapping the direction already shown does nothing.
                if (!this.sentidoSelecionado.equals(this.sentido1.getText())) {
                    this.sentido1.setTextColor(Util.getColor(R.color.sac_primary));
                    this.sentido2.setTextColor(Util.getColor(R.color.sac_text));
                    setSentido(sentido1.getText().toString());
                }
                break;

            case R.id.sentido2:
                if (!this.sentidoSelecionado.equals(this.sentido2.getText())) {
                    this.sentido2.setTextColor(Util.getColor(R.color.sac_primary));
                    this.sentido1.setTextColor(Util.getColor(R.color.sac_text));
                    setSentido(sentido2.getText().toString());
                }
                break;

            case R.id.aba_itinerario:
                // The tab toggles the stops panel between collapsed (height 0) and 250 dp;
                // requestLayout is needed for the changed LayoutParams to be applied.
                if (this.painelPontos.getHeight() > 0) {
                    this.painelPontos.getLayoutParams().height = 0;
                    this.painelPontos.requestLayout();
                }
                else {
                    this.painelPontos.getLayoutParams().height = Util.dpToPx(250);
                    this.painelPontos.requestLayout();
                }
                break;

            case R.id.voltar_aba:
                onBackPressed();
                break;

            case R.id.btn_favoritar:
                // setFavorita returns the updated line, which replaces the field, and the star
                // icon inside the tapped button is switched to match.
                this.linhaOnibus = LinhaOnibus.setFavorita(this.linhaOnibus, !this.linhaOnibus.favorita);
                ((ImageView)view.findViewById(R.id.favoritar)).setImageResource(this.linhaOnibus.favorita ? R.drawable.icn_menu_favoritos_hover : R.drawable.icn_menu_favoritos);
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflater and container are kept so getInfoWindowVeiculoLinha can inflate vehicle info
        // windows later.
        this.inflater = inflater;
        this.container = container;

        View view = inflater.inflate(R.layout.fragment_trajeto_onibus, container, false);

        this.mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The child map fragment gets the nested "mapFragment" Bundle from the saved state, or
        // null on a fresh start.
        this.mapFragment.onCreate(savedInstanceState != null ? savedInstanceState.getBundle("mapFragment") : null);
        return view;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            // Dispatch uses the tag's exact class: vehicle markers are tagged with
            // VeiculosLinhaOnibus in setVeiculosLinha, and stop markers with PontoOnibus in
            // insertPontosSentidoMapa.
            if (marker.getTag().getClass().equals(VeiculosLinhaOnibus.class)) {
                onSelectVeiculoLinha((VeiculosLinhaOnibus) marker.getTag());
            }

            if (marker.getTag().getClass().equals(PontoOnibus.class)) {
                PontoOnibus ponto = (PontoOnibus) marker.getTag();
                if (ponto != null) {
                    onSelectPontoOnibus(ponto, false);
                }
            }

            // Returning true consumes the click, so the map skips its default behavior; any
            // exception (such as a marker without a tag) leads to false, and the default behavior
            // runs.
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();

        // Route, stop lists and directions are stored as JSON strings in a file rather than in
        // outState; getFragmentArgs reads them back with matching TypeTokens.
        HashMap<String, String> arguments = new HashMap<>(6);
        arguments.put("linhaOnibus", gson.toJson(this.linhaOnibus));
        arguments.put("pontoOnibus", gson.toJson(this.pontoOnibus));
        arguments.put("pontos", gson.toJson(this.pontos));
        arguments.put("trajetos", gson.toJson(this.trajetos));
        arguments.put("sentidos", gson.toJson(this.sentidos));
        arguments.put("sentidoSelecionado", this.sentidoSelecionado);
        arguments.put("pontoSelecionado", this.pontoSelecionado);

        Util.saveArgumentsToFile("main/", STATE_FILE, arguments);
    }

    @Override
    public void onSelectPontoOnibus(PontoOnibus ponto, boolean range) {
        // The previous selection goes back to the normal pin at z-index 50, and its row is
        // refreshed.
        if (this.pontoOnibus != null && this.pontoOnibus.marker != null) {
            this.pontoOnibus.marker.setIcon(this.pinPonto);
            this.pontoOnibus.marker.setZIndex(50);
            this.adapter.notifyItemChanged(this.pontoOnibus.index);
        }
        this.pontoOnibus = ponto;
        // The new stop must already have a marker and an index, which only insertPontosSentidoMapa
        // assigns; z-index 51 draws it above the other stops.
        this.pontoOnibus.marker.setIcon(this.pinPontoSelecionado);
        this.pontoOnibus.marker.setZIndex(51);
        this.adapter.setSelected(this.pontoOnibus);
        this.adapter.notifyItemChanged(this.pontoOnibus.index);

        // When range is false, the list scrolls so the stop's row sits 10 pixels below the top.
        if (!range) {
            this.listaManager.scrollToPositionWithOffset(this.pontoOnibus.index, 10);
        }
    }

    public void onSelectVeiculoLinha(final VeiculosLinhaOnibus veiculoLinha) {

        // The info window adapter is replaced on every vehicle tap and bound to this vehicle.
        // Since getInfoWindow returns a full view, getInfoContents is not used.
        this.map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return getInfoWindowVeiculoLinha(veiculoLinha);
            }

        });

        // Tapping the open info window closes it.
        this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker arg0) {
                veiculoLinha.marker.hideInfoWindow();
            }

        });

        veiculoLinha.marker.showInfoWindow();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling stops when the fragment stops, and startMap starts a new search.
        if (this.buscaLinhaOnibus != null) {
            this.buscaLinhaOnibus.stop();
            this.buscaLinhaOnibus = null;
        }
    }

    @Override
    public void postExecuteTask(Object result, int taskId) {
        switch (taskId) {
            // Task 2205 returns an Object[] with the route segments at [0] and the stops at [1]. A
            // String result is an error message shown as a toast; anything else gets a generic
            // toast.
            case 2205:
                if (result != null && result instanceof Object[]) {
                    Object[] r = (Object[]) result;
                    this.trajetos = (List<TrajetoLinhaOnibus>) r[0];
                    this.pontos = (List<PontoOnibus>) r[1];

                    setTrajeto();
                    setPontos();
                }
                else if (result != null && result instanceof String) {
                    super.showLongToast((String)result);
                }
                else {
                    super.showLongToast("Não foi possível listar os pontos próximos.");
                }
                break;

            case 2210:
                // Task 2210 sends a list straight to setVeiculosLinha; any other result clears the
                // vehicles and shows a toast.
                if (result instanceof List<?>) {
                    setVeiculosLinha((List<VeiculosLinhaOnibus>) result);
                }
                else {
                    setVeiculosLinha(null);
                    super.showLongToast("Não foi possível exibir o ônibus em tempo real.");
                }
                break;
        }
    }

    @Override
    public void setFragmentArguments(Bundle args) {
        Gson gson = new Gson();

        // Only origem, the line and the stop go into the Bundle; the larger lists live in the
        // state file.
        args.putInt("origem", this.origem);
        args.putString("linhaOnibus", gson.toJson(this.linhaOnibus));
        args.putString("pontoOnibus", gson.toJson(this.pontoOnibus));
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        // Cleared before the base setup runs, so that setup already sees it as false.
        this.startGPS = false;

        super.setLayoutView(view, savedInstanceState);

        // The line is looked up again by id, so the favorite flag and colors come from that lookup
        // and not from the deserialized copy. This requires linhaOnibus to be non-null.
        this.linhaOnibus = LinhaOnibus.getLinhaById(this.linhaOnibus.id);

        setTitle("Itinerário da linha");
        setBottomBarOnibus(view, this.origem);

        if (this.linhaOnibus.favorita) {
            ((ImageView) view.findViewById(R.id.favoritar)).setImageResource(R.drawable.icn_menu_favoritos_hover);
        }

        TextView linha = (TextView) view.findViewById(R.id.linha);
        linha.setText(this.linhaOnibus.id + " - " + this.linhaOnibus.nome);
        linha.setTextColor(this.linhaOnibus.getCorTexto());
        linha.setBackgroundColor(this.linhaOnibus.getCorLinha());

        // An existing adapter is reused when the view is recreated, so it keeps its data and
        // selection.
        if (this.adapter == null) {
            this.adapter = new TrajetoOnibusAdapter(this, this.linhaOnibus);
        }

        // A new layout manager is made for each view, since a layout manager belongs to a single
        // RecyclerView.
        this.listaManager = new LinearLayoutManager(getActivity());

        this.listaPontos.setHasFixedSize(true);
        this.listaPontos.setLayoutManager(this.listaManager);
        this.listaPontos.setAdapter(this.adapter);

        // Touch handling is linked to the stops panel, the itinerary tab and the toolbar.
        this.touchListener = new TouchScreenListener(this.painelPontos, this.abaItinerario, view.findViewById(R.id.toolbar));
        this.touchListener.setView();
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        super.setViewEvent(view, savedInstanceState);
        this.sentido1.setOnClickListener(this);
        this.sentido2.setOnClickListener(this);
        view.findViewById(R.id.voltar_aba).setOnClickListener(this);

        view.findViewById(R.id.horario).setOnClickListener(this);
        view.findViewById(R.id.btn_favoritar).setOnClickListener(this);
    }

    @Override
    protected void setupMap() {
        // Both stop pins are created before the base map setup runs, and address search is turned
        // off.
        this.pinPonto = BitmapDescriptorFactory.fromResource(R.drawable.icn_ponto_onibus_normal_mapa);
        this.pinPontoSelecionado = BitmapDescriptorFactory.fromResource(R.drawable.icn_ponto_onibus_ativado);
        this.searchAddress = false;
        super.setupMap();
    }

    @Override
    protected void startMap(boolean position) {
        // Markers and drawings are cleared and vehicle polling restarts on every map start.
        clearMap();
        this.veiculosMarker = null;

        startBuscaOnibus();

        // With a stored route and stored stops (from the state file), both are redrawn without a
        // network request. Otherwise the map starts with position enabled and task 2205 loads
        // them.
        if (this.trajetos != null && this.trajetos.size() > 0 && this.pontos != null && this.pontos.size() > 0) {
            super.startMap(false);
            setTrajeto();
            setPontos();
        }
        else {
            super.startMap(true);

            getTaskService().addTask(new LinhaOnibusTask(this, 2205, this.linhaOnibus));
        }
    }

    private CardView getInfoWindowVeiculoLinha(VeiculosLinhaOnibus veiculo) {
        // Inflated with attachToRoot false; the map draws the returned view as the whole info
        // window.
        CardView veiculoInfowindow = (CardView)this.inflater.inflate(R.layout.fragment_veiculo_linha_infowindow, container, false);
        ImageView image = (ImageView) veiculoInfowindow.findViewById(R.id.img_veiculo_linha);

        TextView descricao = (TextView) veiculoInfowindow.findViewById(R.id.desc_veiculo_linha);
        descricao.setText(this.linhaOnibus.id + " - " + this.linhaOnibus.nome);
        descricao.setTextColor(this.linhaOnibus.getCorTexto());
        descricao.setBackgroundColor(this.linhaOnibus.getCorLinha());

        TextView sentido = (TextView) veiculoInfowindow.findViewById(R.id.sent_veiculo_linha);
        // The direction row is hidden when the label is "SEM TABELA" (any case) or empty.
        if (veiculo.sentido.equalsIgnoreCase("SEM TABELA") || veiculo.sentido.isEmpty()) {
            sentido.setVisibility(View.GONE);
        }
        else {
            sentido.setText("Sent.: " + veiculo.sentido);
            sentido.setTextColor(this.linhaOnibus.getCorTexto());
            sentido.setBackgroundColor(this.linhaOnibus.getCorLinha());
        }

        LinearLayout LayoutVeiculoLinha = (LinearLayout) veiculoInfowindow.findViewById(R.id.layout_veiculo_linha);
        LayoutVeiculoLinha.setBackgroundColor(this.linhaOnibus.getCorLinha());

        TextView idLinha = (TextView) veiculoInfowindow.findViewById(R.id.id_linha);
        idLinha.setText(veiculo.id);
        idLinha.setTextColor(Util.getColor(R.color.sac_black));

        View layoutSituacao = veiculoInfowindow.findViewById(R.id.img_situacao_veiculo);
        layoutSituacao.setBackgroundResource(veiculo.getCorSituacaoVeiculo(veiculo.situacao));

        TextView situacao = (TextView) veiculoInfowindow.findViewById(R.id.situacao_veiculo);
        situacao.setText(veiculo.situacao);

        TextView atualizado = (TextView) veiculoInfowindow.findViewById(R.id.atualizacao_veiculo);

        atualizado.setText("Atualizado em " + veiculo.atualizado + "h");

        FrameLayout frameAcessibilidade = (FrameLayout) veiculoInfowindow.findViewById(R.id.img_acessibilidade);
        // adaptado 0 hides the accessibility icon and 1 shows it; any other value leaves the
        // layout's default.
        switch (veiculo.adaptado) {
            case 0:
                frameAcessibilidade.setVisibility(this.getView().GONE);
                break;
            case 1:
                frameAcessibilidade.setVisibility(this.getView().VISIBLE);
                break;
        }

        return veiculoInfowindow;
    }

    /**
     * Linear search of paradas by pontoId, returning null when absent. Each insert calls it, so
     * placing n stops costs about n² comparisons.
     */
    private Marker getParada(String pontoId) {
        Marker marker = null;

        for (Marker parada : this.paradas) {
            PontoOnibus p = (PontoOnibus) parada.getTag();
            if (p.pontoId.equals(pontoId)) {
                marker = parada;
                break;
            }
        }

        return marker;
    }

    /**
     * Groups consecutive stops with the same getSentido2 label. A label that comes back after
     * another starts a new group, so A, A, B, A gives [A(2), B(1), A(1)].
     */
    private List<Sentidos> getSentidos() {
        List<Sentidos> lista = new ArrayList<Sentidos>();

        Sentidos sentido = new Sentidos("");
        String desc = "";
        for (PontoOnibus ponto : this.pontos) {
            if (!ponto.getSentido2().equals(desc)) {
                desc = ponto.getSentido2();
                sentido = new Sentidos(desc);
                lista.add(sentido);
            }
            // desc is updated here too, so the next stop is compared with this stop's label.
            sentido.pontos.add(ponto);
            desc = ponto.getSentido2();
        }


        return lista;
    }

    /**
     * Adds to the map the stops of the given direction that are not on it yet and
     * returns the first other direction seen among them.
     */
    private String insertPontosSentidoMapa(Sentidos sentido, String sentidoSel, String pontoSel) {
        String sentido2 = null;

        for (PontoOnibus ponto : sentido.pontos) {
            // A stop that already has a marker (for example, one shared by two groups) is skipped,
            // so each pontoId appears once on the map and in the list.
            Marker parada = getParada(ponto.pontoId);
            if (parada != null) {
                continue;
            }

            LatLng coordenada = ponto.getCoordenada();
            // Stops without coordinates get no marker, no index and no list row.
            if (coordenada == null) {
                continue;
            }

            if (sentidoSel.equals(sentido.sentido)) {

                // With no stop preselected, the first stop placed in the selected direction
                // becomes selected. pontoSel is a local copy, so later stops compare against that
                // stop and get the normal pin.
                if (!Util.temValor(pontoSel)) {
                    pontoSel = ponto.pontoId;
                }

                if (Util.temValor(pontoSel) && pontoSel.equals(ponto.pontoId)) {
                    MarkerOptions mark = new MarkerOptions().position(coordenada).icon(this.pinPontoSelecionado).zIndex(51).title(ponto.nome + " - " + ponto.sentido);
                    Marker marker = this.map.addMarker(mark);

                    marker.setTag(ponto);
                    ponto.marker = marker;
                    this.pontoOnibus = ponto;
                    // The index is taken before the add, so it equals the marker's position in
                    // paradas and its adapter row.
                    ponto.index = this.paradas.size();
                    this.paradas.add(marker);
                }
                else {
                    MarkerOptions mark = new MarkerOptions().position(coordenada).icon(this.pinPonto).zIndex(50).title(ponto.nome + " - " + ponto.sentido);
                    Marker marker = this.map.addMarker(mark);

                    marker.setTag(ponto);
                    ponto.marker = marker;
                    ponto.index = this.paradas.size();
                    this.paradas.add(marker);
                }

            }
            else {
                // Stops of other directions are not drawn; only the first other label is kept, to
                // label the second direction button.
                if (!Util.temValor(sentido2)) {
                    sentido2 = ponto.getSentido2();
                }
            }

        }

        return sentido2;
    }

    /**
     * Only the group matching the selected label is used. Its stop nearest to endereco is chosen,
     * starting from the first stop, with the earlier stop winning a tie. The map moves there and
     * pontoSelecionado records it. This needs a non-empty group and a non-null endereco.
     */
    private void setPontoSelecionado(Sentidos sentido, String sentidoSel) {
        if (sentidoSel.equals(sentido.sentido)) {
            double distance = EnderecoModel.getPointsDistance(new Double(sentido.pontos.get(0).latitude), new Double(sentido.pontos.get(0).longitude), new Double(endereco.Latitude), new Double(endereco.Longitude));
            this.pontoOnibus = sentido.pontos.get(0);

            for (PontoOnibus ponto : sentido.pontos) {
                double locDistance = EnderecoModel.getPointsDistance(new Double(ponto.latitude), new Double(ponto.longitude), new Double(endereco.Latitude), new Double(endereco.Longitude));
                if (locDistance < distance) {
                    distance = locDistance;
                    this.pontoOnibus = ponto;
                }
            }

            moveMap(this.pontoOnibus.getCoordenada(), false, zoom);
            this.pontoSelecionado = this.pontoOnibus.pontoId;
        }
    }

    private void setPontos() {
        // Old stop markers are removed and their tags cleared before a new list is built.
        if (this.paradas != null) {
            for (Marker marker : this.paradas) {
                marker.remove();
                marker.setTag(null);
            }
        }
        this.paradas = new ArrayList<>();

        if (this.pontos == null) {
            return;
        }

        // Directions are computed only when neither the state file nor an earlier call provided
        // them.
        if (this.sentidos == null) {
            this.sentidos = getSentidos();
        }

        if (this.sentidos == null || this.sentidos.size() <= 0) {
            return;
        }

        // An incoming stop decides which direction is shown. setPontoSelecionado then replaces it
        // with that direction's stop nearest to the address.
        if (this.pontoOnibus != null) {
            this.sentidoSelecionado = this.pontoOnibus.getSentido2();
            this.pontoSelecionado = this.pontoOnibus.pontoId;
        }
        else {
            this.sentidoSelecionado = this.sentidos.get(0).sentido;
        }

        String sentido2 = "";

        for (Sentidos sentido : this.sentidos) {
            setPontoSelecionado(sentido, this.sentidoSelecionado);

            String sentidoLocal = insertPontosSentidoMapa(sentido, this.sentidoSelecionado, this.pontoSelecionado);
            // The label for the second button is the first other direction that any group reports.
            if (!Util.temValor(sentido2) && Util.temValor(sentidoLocal)) {
                sentido2 = sentidoLocal;
            }
        }

        // Both direction buttons appear only for a non-circular line whose route count is not 1;
        // otherwise the direction panel is hidden. This reads trajetos, so it must be non-null
        // here.
        if (!this.linhaOnibus.isCircular() && this.trajetos.size() != 1) {
            this.sentido1.setText(this.sentidoSelecionado);
            this.sentido1.setTextColor(Util.getColor(R.color.sac_primary));

            this.sentido2.setText(sentido2);

            setTablePontos();
        }
        else {
            this.painelSentido.setVisibility(View.GONE);
            setTablePontos();
        }

    }

    /**
     * Switching direction removes all stop markers and places the new direction's stops, selecting
     * its stop nearest to the address. The button texts stay unchanged.
     */
    private void setSentido(String novoSentido) {
        this.sentidoSelecionado = novoSentido;

        for (Marker marker : this.paradas) {
            marker.remove();
            marker.setTag(null);
        }

        this.paradas = new ArrayList<>();

        if (this.sentidos != null) {
            for (Sentidos sentido : this.sentidos) {
                setPontoSelecionado(sentido, this.sentidoSelecionado);
                insertPontosSentidoMapa(sentido, this.sentidoSelecionado, this.pontoSelecionado);
            }
        }
        setTablePontos();
    }

    private void setTablePontos() {
        if (this.pontoOnibus != null) {
            this.adapter.setSelected(this.pontoOnibus);
        }

        this.adapter.setDados(this.paradas);

        // The scroll waits 300 ms so the adapter can lay out the new rows first, and it reads
        // pontoOnibus.index at that moment.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                listaManager.scrollToPositionWithOffset(pontoOnibus.index, 10);
            }
        }, 300);
    }

    private void setTrajeto() {
        if (this.trajetos == null || this.trajetos.size() <= 0) {
            return;
        }

        // One geodesic polyline, 20 pixels wide and in the line's color, is drawn for each route
        // segment and stored on that segment; startMap clears them through clearMap.
        for (int i = 0; i < this.trajetos.size(); i++) {
            PolylineOptions polylineOptions = new PolylineOptions().width(20.0F).color(Util.getColor(this.linhaOnibus.getResourceCorLinha())).geodesic(true);
            TrajetoLinhaOnibus trajeto = (TrajetoLinhaOnibus) this.trajetos.get(i);
            for (int p = 0; p < trajeto.pontos.size(); p++) {
                polylineOptions.add(trajeto.pontos.get(p).getCoordenada());
            }
            trajeto.polyline = this.map.addPolyline(polylineOptions);
        }
    }

    private void setVeiculosLinha(List<VeiculosLinhaOnibus> resultado) {
        try {
            if (this.map != null) {

                // The previous vehicle markers are removed before a new list is started.
                if (this.veiculosMarker != null) {
                    for (Marker veiculo : this.veiculosMarker) {
                        if (veiculo != null)
                            veiculo.remove();
                    }
                }

                this.veiculosMarker = new ArrayList<>();

                if (resultado == null && resultado.size() != 0) {
                    super.showLongToast("Não foi possível exibir o ônibus em tempo real.");
                    return;
                }

                for (VeiculosLinhaOnibus veiculo : resultado) {

                    LatLng coordenada = veiculo.getCoordenada();
                    // Vehicles without coordinates, or with the situation "NÃO CONFORMIDADE" (any
                    // case), get no marker.
                    if (coordenada == null || veiculo.situacao.equalsIgnoreCase("NÃO CONFORMIDADE")) {
                        continue;
                    }

                    // The pin image depends on the vehicle's situation, and z-index 52 keeps
                    // vehicles above stops (50 and 51).
                    this.pinVeiculoLinha = BitmapDescriptorFactory.fromResource(veiculo.getPinVeiculoLinha(veiculo.situacao));

                    MarkerOptions pin = new MarkerOptions().position(coordenada).icon(pinVeiculoLinha);
                    pin.zIndex(52);

                    this.marker = this.map.addMarker(pin);
                    this.marker.setTag(veiculo);

                    veiculo.marker = this.marker;

                    this.veiculosMarker.add(veiculo.marker);
                }

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startBuscaOnibus() {
        // Any running search is stopped before it is replaced, so only one polls at a time.
        if (this.buscaLinhaOnibus != null) {
            this.buscaLinhaOnibus.stop();
        }
        this.buscaLinhaOnibus = new MapaBaseFragment156.BuscaLinha(this);
        this.buscaLinhaOnibus.start(true);
    }

    /**
     * A run of consecutive stops sharing one direction label, built in getSentidos.
     */
    private class Sentidos {
        public String sentido;
        public List<PontoOnibus> pontos;

        private Sentidos(String sentido) {
            this.sentido = sentido;
            this.pontos = new ArrayList<PontoOnibus>();
        }
    }

    /**
     * endereco is later used to find the nearest stop, and pontoOnibus decides the first direction
     * shown. All fields are assigned before setArguments runs.
     */
    public static ItinerarioOnibusFragment newInstance(EnderecoModel endereco, LinhaOnibus linhaOnibus, PontoOnibus pontoOnibus, int origem) {
        ItinerarioOnibusFragment fragment = new ItinerarioOnibusFragment();
        fragment.endereco = endereco;
        fragment.origem = origem;
        fragment.linhaOnibus = linhaOnibus;
        fragment.pontoOnibus = pontoOnibus;
        fragment.setArguments();

        return fragment;
    }

}
