/*
 * Shows public-transport route suggestions between addresses on a map and tracks live buses of the
 * chosen route. The search bar delivers candidate routes to onRotasResult, which keeps only routes
 * whose transit steps all resolve to a known bus line. It lists them in the suggestions card and
 * selects one. Selecting a route draws its first leg and start/end pins and records the first
 * transit line in linhaOnibus and the nearest-vehicle fields. It then starts BuscaLinha, which
 * leads to linhaOnibusTask queuing task 2215; postExecuteTask turns that task's vehicle list into
 * markers, and clicking a marker opens a custom info window. The routes, selection and line fields
 * are written to the saved state as JSON and read back in getFragmentArgs, so startMap can redraw
 * after recreation.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.onibus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import br.org.galnonix.ici.curitiba156.model.onibus.VeiculosLinhaOnibus;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.DetalhesTrajetoAdapter;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.SugestoesTrajetoAdapter;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.MapaBaseFragment156;
import br.org.galnonix.ici.curitiba156.ui.fragment.custom.SearchRotaBar156;
import br.org.galnonix.ici.icilibrary.controller.client.google.Legs;
import br.org.galnonix.ici.icilibrary.controller.client.google.Rotas;
import br.org.galnonix.ici.icilibrary.controller.client.google.Steps;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.ui.fragment.custom.SearchRotaBar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RotasOnibusFragment extends MapaBaseFragment156 implements SugestoesTrajetoAdapter.SugestoesTrajetoListener, View.OnClickListener,
        DetalhesTrajetoAdapter.DetalhesTrajetoListener, SearchRotaBar.SearchRotaListener, MapaBaseFragment156.BuscaLinhaOnibusTask {

    /**
     * Direction value that getInfoWindowVeiculoLinha treats, case-insensitively, like an empty
     * direction and hides.
     */
    private static final String SEM_TABELA = "SEM TABELA";
    private static final String ATUALIZADO_EM = "Atualizado em ";
    private static final String SENT = "Sent.: ";
    private static final String HORA_SUFFIX = "h";
    private static final String TRANSIT = "TRANSIT";
    private static final String DRAWABLE = "drawable";
    private static final String ICN_LOCALIZACAO_USUARIO = "icn_localizacao_usuario";
    private static final String CURITIBA = "Curitiba";
    public static final String TAG = "ROTAS_ONIBUS";

    /**
     * Bundle keys shared by onSaveInstanceState and getFragmentArgs; both must use the same key
     * for each value, or restored fields come back null or 0.
     */
    private static final String LISTAROTAS = "listaRotas";
    private static final String LINHAONIBUS = "LINHAONIBUS";
    private static final String CURRENTROTAID = "currentRotaID";
    private static final String IDVEICULOMAISPROXIMO = "idVeiculoMaisProximo";
    private static final String NOMEVEICULOMAISPROXIMO = "nomeVeiculoMaisProximo";
    private static final String CATEGORIAVEICULOMAISPROXIMO = "categoriaVeiculoMaisProximo";
    private static final String SENTIDOVEICULOMAISPROXIMO = "sentidoVeiculoMaisProximo";
    private static final String MAPVIEW = "mapView";

    private CardView cardSugestoesTrajeto, cardPontosProximos;
    /**
     * Index into listaRotas of the selected route; -1 until routes arrive, and onRotasResult
     * clamps negative ids to 0 before using it.
     */
    private int currentRotaID = -1;
    private Button btnDetalhesTrajeto;
    private FrameLayout layoutFavoritar, layoutVoltar;
    private List<Rotas> listaRotas;
    private List<VeiculosLinhaOnibus> veiculos;

    private SugestoesTrajetoAdapter adapterSugestoes;
    private DetalhesTrajetoAdapter adapterDetalhesTrajeto;
    private RecyclerView recyclerRotas;
    private ImageView pin;
    private SearchRotaBar156 searchRotaBar;

    private List<Marker> veiculosMarker;
    private List<Marker> pinInicFimMarker;
    private Marker marker;
    private BitmapDescriptor pinVeiculoLinha;
    private BitmapDescriptor pinInicFim;
    /**
     * Kept from onCreateView so info windows can be inflated later, outside the view-creation
     * call.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    private LinhaOnibus linhaOnibus;
    /**
     * Describe the first transit line of the selected route, filled by setRotasOnibus;
     * linhaOnibusTask only queues a search when Util.temValor accepts the id, so the empty
     * defaults keep it idle before a route is drawn.
     */
    private String idVeiculoMaisProximo = "", nomeVeiculoMaisProximo = "", categoriaVeiculoMaisProximo = "", sentidoVeiculoMaisProximo = "";

    private TouchScreenListener touchListener;

    /**
     * Created lazily in onClickTrajetoListener or onResume and dropped in onStop, so each resume
     * after a stop gets a fresh instance.
     */
    private BuscaLinha buscaLinhaOnibus = null;

    /**
     * The address is read in setLayoutView to prefill the search bar and in linhaOnibusTask as the
     * search coordinate.
     */
    public static RotasOnibusFragment newInstance(EnderecoModel endereco){
        RotasOnibusFragment f = new RotasOnibusFragment();
        f.endereco = endereco;
        f.setArguments();

        return f;
    }

    /**
     * The header and the line colours come from the nearest-vehicle fields of the selected route,
     * while id, status, update time, direction and accessibility come from the clicked vehicle.
     * Needs onCreateView to have stored inflater and container.
     */
    private CardView getInfoWindowVeiculoLinha(final VeiculosLinhaOnibus veiculo) {
        final CardView infoWindow = (CardView) inflater.inflate(R.layout.fragment_veiculo_linha_infowindow, container, false);

        final ImageView bg = (ImageView) infoWindow.findViewById(R.id.img_veiculo_linha);

        final int corLinha = linhaOnibus.getCorLinha(categoriaVeiculoMaisProximo);
        final int corTexto = linhaOnibus.getCorTexto(categoriaVeiculoMaisProximo);

        TextView descricaoVeiculo = (TextView) infoWindow.findViewById(R.id.desc_veiculo_linha);
        descricaoVeiculo.setText(idVeiculoMaisProximo + " - " + nomeVeiculoMaisProximo);
        descricaoVeiculo.setTextColor(corTexto);
        descricaoVeiculo.setBackgroundColor(corLinha);

        TextView sentidoVeiculo = (TextView) infoWindow.findViewById(R.id.sent_veiculo_linha);
        sentidoVeiculo.setVisibility(View.VISIBLE);

        // Null is checked first so equalsIgnoreCase and isEmpty never run on a missing direction.
        if(veiculo.sentido != null && !veiculo.sentido.equalsIgnoreCase(SEM_TABELA) && !veiculo.sentido.isEmpty()) {
            sentidoVeiculo.setText(SENT + veiculo.sentido);
            sentidoVeiculo.setTextColor(corTexto);
            sentidoVeiculo.setBackgroundColor(corLinha);
        }else {
            sentidoVeiculo.setVisibility(View.GONE);
        }


        LinearLayout layout = (LinearLayout) infoWindow.findViewById(R.id.layout_veiculo_linha);
        layout.setBackgroundColor(corLinha);

        TextView idLinha = (TextView) infoWindow.findViewById(R.id.id_linha);
        idLinha.setText(veiculo.id);
        idLinha.setTextColor(Util.getColor(R.color.sac_black));

        View situacao = infoWindow.findViewById(R.id.img_situacao_veiculo);
        situacao.setBackgroundResource(veiculo.getCorSituacaoVeiculo(veiculo.situacao));

        TextView situacaoVeiculo = (TextView) infoWindow.findViewById(R.id.situacao_veiculo);
        situacaoVeiculo.setText(veiculo.situacao);

        TextView atualizadoVeiculo = (TextView) infoWindow.findViewById(R.id.atualizacao_veiculo);
        // Builds text of the form "Atualizado em " + veiculo.atualizado + "h".
        atualizadoVeiculo.setText(ATUALIZADO_EM + veiculo.atualizado + HORA_SUFFIX);

        FrameLayout frameLayout = (FrameLayout) infoWindow.findViewById(R.id.img_acessibilidade);

        // Only 1 and 0 change the accessibility icon; any other value leaves it as inflated.
        switch (veiculo.adaptado) {
            case 1:
                // Veículo adaptado
                frameLayout.setVisibility(getView().VISIBLE);
                break;
            case 0:
                // Veículo não adaptado
                frameLayout.setVisibility(getView().GONE);
                break;
            default:
                break;
        }

        return infoWindow;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void getLayoutField(View view) {
        recyclerRotas = (RecyclerView) view.findViewById(R.id.recyclerRotas);
        cardSugestoesTrajeto = (CardView) view.findViewById(R.id.cardSugestoesTrajeto);
        cardPontosProximos = (CardView) view.findViewById(R.id.cardPontosProximos);
        layoutFavoritar = (FrameLayout) view.findViewById(R.id.layoutFavoritar);
        layoutVoltar = (FrameLayout) view.findViewById(R.id.layoutVoltar);
        searchRotaBar = (SearchRotaBar156) view.findViewById(R.id.searchRota);
        btnDetalhesTrajeto = (Button) view.findViewById(R.id.btnDetalhesTrajeto);
        pin = (ImageView) view.findViewById(R.id.pin);

        super.getLayoutField(view);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        // One handler serves the suggestions card, the location button, back and details; unknown
        // ids fall through to the base class.
        switch (v.getId()) {
            case R.id.cardSugestoesTrajeto:
                // Toggles the route list by its current measured height: collapsed (0) opens to
                // 180dp and shows the details button; open collapses and hides it.
                if (cardPontosProximos.getHeight() > 0) {
                    cardPontosProximos.getLayoutParams().height = 0;
                    cardPontosProximos.requestLayout();
                    btnDetalhesTrajeto.setVisibility(View.GONE);
                } else {
                    cardPontosProximos.getLayoutParams().height = Util.dpToPx(180);
                    cardPontosProximos.requestLayout();
                    btnDetalhesTrajeto.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.my_location:
                super.onClick(v);
                // After the base class handles the location click, the search bar is refilled from
                // endereco so a new route search runs from it.
                searchRotaBar.setEnderecoBusca(endereco, true);
                break;
            case R.id.layoutVoltar:
                // Returns from step details to the suggestion list, keeping the current selection
                // highlighted.
                recyclerRotas.setAdapter(adapterSugestoes);
                adapterSugestoes.setRotas(listaRotas, currentRotaID);
                btnDetalhesTrajeto.setVisibility(View.VISIBLE);
                layoutVoltar.setVisibility(View.GONE);
                break;
            case R.id.btnDetalhesTrajeto:
                recyclerRotas.setAdapter(adapterDetalhesTrajeto);
                // Needs a valid currentRotaID; the button is only made visible by onRotasResult
                // after at least one route was kept.
                adapterDetalhesTrajeto.setRotas(listaRotas.get(currentRotaID));
                layoutVoltar.setVisibility(View.VISIBLE);
                btnDetalhesTrajeto.setVisibility(View.GONE);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void setFragmentArguments(Bundle args) {
    }

    @Override
    public Bundle getFragmentArgs(Bundle args) {
        Bundle bundle = super.getFragmentArgs(args);
        if (args != null) {
            Gson gson = new Gson();
            listaRotas = gson.fromJson(args.getString(LISTAROTAS),
                    new TypeToken<List<Rotas>>(){}.getType());
            linhaOnibus = gson.fromJson(args.getString(LINHAONIBUS), LinhaOnibus.class);
            currentRotaID = args.getInt(CURRENTROTAID);
            idVeiculoMaisProximo = args.getString(IDVEICULOMAISPROXIMO);
            nomeVeiculoMaisProximo = args.getString(NOMEVEICULOMAISPROXIMO);
            categoriaVeiculoMaisProximo = args.getString(CATEGORIAVEICULOMAISPROXIMO);
            sentidoVeiculoMaisProximo = args.getString(SENTIDOVEICULOMAISPROXIMO);
        }
        return bundle;
    }

    @Override
    protected void setupMap() {
        searchAddress = false;
        waitGPS = false;
        super.setupMap();
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        super.setLayoutView(view, savedInstanceState);
        searchAddress = false;
        zoom = 15.0f;

        // The suggestions card stays hidden until onRotasResult keeps at least one route.
        cardSugestoesTrajeto.setVisibility(View.GONE);
        setTitle("Ônibus");
        actionBar.findViewById(R.id.extra_bar).setVisibility(View.VISIBLE);
        setBottomBarOnibus(view, R.id.menu_destino);

        // SETUP RECYCLER SUGESTÕES
        if (adapterSugestoes == null) {
            adapterSugestoes = new SugestoesTrajetoAdapter(activity, this);
        }

        if (adapterDetalhesTrajeto == null) {
            adapterDetalhesTrajeto = new DetalhesTrajetoAdapter(this);
        }

        recyclerRotas.setHasFixedSize(true);
        recyclerRotas.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerRotas.setAdapter(adapterSugestoes);

        // Prefills the search only on first creation, preferring the given address over the GPS
        // coordinate; after recreation startMap redraws the restored routes instead of searching
        // again.
        if (savedInstanceState == null) {
            if (endereco != null) {
                searchRotaBar.setEnderecoBusca(endereco, true);
            } else if(activity.getGpsUtil().getCoordenada() != null){
                searchRotaBar.setEnderecoBusca(activity.getGpsUtil().getCoordenada(), true);
            }
        }

        searchRotaBar.setRotaListener(this, this);

        touchListener = new TouchScreenListener(cardPontosProximos, cardSugestoesTrajeto, searchRotaBar);
        touchListener.setView();
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        super.setViewEvent(view, savedInstanceState);
        layoutVoltar.setOnClickListener(this);
        layoutFavoritar.setOnClickListener(this);
        btnDetalhesTrajeto.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        View view = inflater.inflate(R.layout.fragment_rotas_onibus, container, false);
        mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.onCreate(savedInstanceState != null ? savedInstanceState.getBundle("mapFrgment") : null);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        outState.putString(LISTAROTAS, gson.toJson(listaRotas));
        outState.putString(LINHAONIBUS, gson.toJson(linhaOnibus));
        outState.putInt(CURRENTROTAID, currentRotaID);
        outState.putString(IDVEICULOMAISPROXIMO, idVeiculoMaisProximo);
        outState.putString(NOMEVEICULOMAISPROXIMO, nomeVeiculoMaisProximo);
        outState.putString(CATEGORIAVEICULOMAISPROXIMO, categoriaVeiculoMaisProximo);
        outState.putString(SENTIDOVEICULOMAISPROXIMO, sentidoVeiculoMaisProximo);
    }

    @Override
    protected synchronized void startMap(boolean addMarker) {
        if(listaRotas != null && listaRotas.size() > 0){
            super.startMap(false);
            onRotasResult(listaRotas, currentRotaID);
        } else {
            currentRotaID = 0;
            super.startMap(true);
        }
    }

    @Override
    public void onRotasResult(List<Rotas> result, int id) {
        int nearsRota = id;
        if(nearsRota < 0){
            nearsRota = 0;
        }

        currentRotaID = nearsRota;

        listaRotas = new ArrayList<>();

        // An empty result, or a first route whose first leg has no departure_time, is reported as
        // address not found; listaRotas is left empty.
        if(!(result.size() > 0 && result.get(0).legs.get(0).departure_time != null)) {
            showLongToast("Endereço não encontrado.");
            return;
        }

        for(Rotas rota : result){
            if(validaPassos(rota)){
                listaRotas.add(rota);
            }
        }

        // When every route was rejected by validaPassos, the card is hidden and nothing is drawn.
        if(listaRotas.size() > 0 && listaRotas != null) {
            cardSugestoesTrajeto.setVisibility(View.VISIBLE);
        }else{
            cardSugestoesTrajeto.setVisibility(View.GONE);
            return;
        }

        // Maps the requested index from result positions to filtered positions. Example: result A,
        // B, C with B rejected; id 2 finds C at 1, while id 1 finds B missing (-1) and falls back
        // to 0. An id past the end of result also falls back to 0.
        int idFiltrado = nearsRota < result.size() ? listaRotas.indexOf(result.get(nearsRota)) : -1;
        currentRotaID = idFiltrado >= 0 ? idFiltrado : 0;

        //Setup Adapter Rotas
        recyclerRotas.setAdapter(adapterSugestoes);
        adapterSugestoes.setRotas(listaRotas, currentRotaID);
        // A hidden details button means step details were shown; this switches the controls back
        // to suggestion mode.
        if (btnDetalhesTrajeto.getVisibility() == View.GONE) {
            btnDetalhesTrajeto.setVisibility(View.VISIBLE);
            layoutVoltar.setVisibility(View.GONE);
        }

        // Selecting the current route draws it and starts the vehicle search; currentRotaID was
        // mapped above to the chosen route's position in the filtered list, or 0 if it was dropped.
        onClickTrajetoListener(currentRotaID);
    }

    @Override
    public void onClickTrajetoListener(int idViagem) {
        currentRotaID = idViagem;
        setRotasOnibus();
        // Busca linha do ônibus
        if(buscaLinhaOnibus == null){
            buscaLinhaOnibus = new BuscaLinha(this);
        }
        buscaLinhaOnibus.start(true);
        //Close CardSugestoesRota
        if (cardPontosProximos.getHeight() > 0) {
            cardSugestoesTrajeto.callOnClick();
        }
    }

    /**
     * Desenha no mapa o trajeto da rota selecionada e os pins de início e fim.
     * O trajeto anterior é removido.
     */
    private void setRotasOnibus() {
        clearMap();
        final Rotas rota = listaRotas.get(currentRotaID);
        boolean first = true;
        if(rota.legs != null && rota.legs.size() > 0){

            // Only the first leg is drawn and framed.
            final Legs legs = rota.legs.get(0);

            PolylineOptions poly;
            // Collects every decoded point; build() needs at least one, so the steps must contain
            // polyline points.
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for(Steps steps : legs.steps){
                final List<LatLng> list = PolyUtil.decode(steps.polyline.points);
                // Se houver algum passo de transit
                if(steps.transit_details != null && steps.travel_mode.equals(TRANSIT)) {
                    // Each transit step is coloured with its own line, while linhaOnibus and the
                    // nearest-vehicle fields below hold the first one. validaPassos already
                    // rejected routes with an unknown line, so getLinhaById is not null here.
                    final LinhaOnibus linhaPasso = LinhaOnibus.getLinhaById(steps.transit_details.line.short_name);
                    if (first) {
                        linhaOnibus = linhaPasso;
                        idVeiculoMaisProximo = steps.transit_details.line.short_name;
                        nomeVeiculoMaisProximo = steps.transit_details.line.name;
                        categoriaVeiculoMaisProximo = linhaOnibus.categoria;
                        sentidoVeiculoMaisProximo = steps.transit_details.headsign;
                        first = false;
                    }
                    poly = new PolylineOptions().width(20).color(Util.getColor(linhaPasso.getResourceCorLinha())).geodesic(true).pattern((Arrays.asList(new PatternItem[]{new Dash(10), new Gap(0)})));
                }else{
                    poly = new PolylineOptions().width(20).color(Util.getColor(R.color.sac_primary)).geodesic(true).pattern((Arrays.asList(new PatternItem[]{new Dash(10), new Gap(10)})));
                    poly.zIndex(50f);
                }
                for(int i = 0; i < list.size(); i++){
                    LatLng latLng = list.get(i);
                    poly.add(latLng);
                    builder.include(latLng);
                }
                map.addPolyline(poly);
            }

            // Fits all route points on screen with 80dp padding.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), Util.dpToPx(80));
            map.moveCamera(cameraUpdate);

            // The start pin (type 0) must be placed before the end pin (type 1), because type 0
            // removes old pins and creates the list that type 1 appends to.
            if(legs.start_location != null && legs.end_location != null){
                //Pin - Inicio
                setPinInicioFim(new LatLng(legs.start_location.lat, legs.start_location.lng), 0);
                //Pin - Fim
                setPinInicioFim(new LatLng(legs.end_location.lat, legs.end_location.lng), 1);
            }
        }
    }

    /**
     * Marcador ônibus.
     */
    private void setVeiculosLinha() {
        // Any exception is only printed, and stops adding the remaining vehicles; a null situacao,
        // for example, would end the loop.
        try {
            // Remover os veículo atual
            if(veiculosMarker != null){
                for(Marker m : veiculosMarker){
                    m.remove();
                }
            }

            veiculosMarker = new ArrayList<>();

            for (VeiculosLinhaOnibus veiculo : veiculos) {

                final LatLng coordenada = veiculo.getCoordenada();

                // Vehicles without coordinates or with status "NÃO CONFORMIDADE" get no marker.
                if (coordenada != null && !veiculo.situacao.equalsIgnoreCase("NÃO CONFORMIDADE")) {

                    pinVeiculoLinha = BitmapDescriptorFactory.fromResource(veiculo.getPinVeiculoLinha(veiculo.situacao));
                    MarkerOptions options = new MarkerOptions().position(coordenada).icon(pinVeiculoLinha);
                    // z 52 puts buses above route lines (50) and below the start/end pins (53).
                    options.zIndex(52);
                    marker = map.addMarker(options);
                    // The tag lets onMarkerClick find the vehicle; veiculo.marker lets the info
                    // window be shown and hidden.
                    marker.setTag(veiculo);
                    veiculo.marker = marker;
                    veiculosMarker.add(veiculo.marker);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cria um bitmap redimensionado a partir de um drawable, pelo nome.
     *
     * @param c nome do drawable
     * @param width largura
     * @param height altura
     * @return bitmap redimensionado
     */
    public Bitmap resizeMapIcons(String c, int width, int height){
        // The drawable is found by name in the package of Constants.activity; scaling runs without
        // filtering.
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(c, DRAWABLE, Constants.activity.getPackageName()));
        return Bitmap.createScaledBitmap(imageBitmap, width, height, false);
    }

    private void setPinInicioFim(LatLng centro, int tipo) {
        // Type 0 hides the centre pin overlay and clears old start/end markers; type 1 only
        // appends. Calling type 1 first leaves the list null, and the resulting exception is
        // caught and printed.
        try {
            if (tipo == 0) {
                pin.setVisibility(View.GONE);
                if(pinInicFimMarker != null){
                    for(Marker m : pinInicFimMarker){
                        m.remove();
                    }
                }
                pinInicFimMarker = new ArrayList<>();
            }

            if (centro != null) {
                switch (tipo){
                    case 0:
                        // The start pin is the user-location drawable scaled to 70x74dp; the end
                        // pin uses icn_origem as is.
                        pinInicFim = BitmapDescriptorFactory.fromBitmap(resizeMapIcons(ICN_LOCALIZACAO_USUARIO, Util.dpToPx(70), Util.dpToPx(74)));
                        break;
                    case 1:
                        pinInicFim = BitmapDescriptorFactory.fromResource(R.drawable.icn_origem);
                        break;
                }

                MarkerOptions options = new MarkerOptions().position(centro).icon(pinInicFim);
                options.zIndex(53);
                marker = map.addMarker(options);
                pinInicFimMarker.add(marker);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Marker click event
     * Ao clicar no marcador de um veículo, exibe sua janela de informações
     * @param m
     * @return true
     */
    @Override
    public boolean onMarkerClick(final Marker m) {
        // Only vehicle markers carry a tag, so start/end pins ignore clicks. Returning true
        // consumes the event, so the map does not run its default marker-click behaviour.
        if(m.getTag() != null) {
            onSelectVeiculoLinha((VeiculosLinhaOnibus) m.getTag());
        }
        return true;
    }

    public void onSelectVeiculoLinha(final VeiculosLinhaOnibus veiculo) {

        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return getInfoWindowVeiculoLinha(veiculo);
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                veiculo.marker.hideInfoWindow();
            }
        });

        veiculo.marker.showInfoWindow();
    }

    @Override
    public void onDetalheClick(LatLng coordenada) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(coordenada);
        map.animateCamera(cameraUpdate);
    }

    /**
     * Checks all legs; non-transit steps are skipped, so a route with no transit step passes.
     * Returns false at the first transit line that LinhaOnibus.getLinhaById does not know.
     */
    private boolean validaPassos(Rotas rota){
        for(Legs legs : rota.legs){
            for(int i = 0; i < legs.steps.size(); i++){
                Steps steps = legs.steps.get(i);
                if(steps.transit_details == null || !steps.travel_mode.equals(TRANSIT)){
                    // Apenas passos de transit
                    continue;
                }
                // Se não achar a linha do ônibus. Retorna false e não add ao adapter
                if(LinhaOnibus.getLinhaById(steps.transit_details.line.short_name) == null){
                    return false;
                }
            }
        }
        return true;
    }

    // Ciclo de vida fragment

    @Override
    public void onResume() {
        // The search only starts here once the map exists; before that, onClickTrajetoListener
        // starts it after routes arrive.
        super.onResume();
        if(buscaLinhaOnibus == null){
            buscaLinhaOnibus = new BuscaLinha(this);
        }
        if(map != null) {
            buscaLinhaOnibus.start(true);
        }
    }

    @Override
    public void onStop() {
        // Stops the running search and drops it, so no results are handled while the fragment is
        // stopped.
        super.onStop();
        if (buscaLinhaOnibus != null) {
            buscaLinhaOnibus.stop();
            buscaLinhaOnibus = null;
        }
    }

    // Função de busca linha

    /**
     * Executa a busca da linha do ônibus através de uma Task
     * Chamado pelo BuscaLinhaOnibusTask
     */
    @Override
    public void linhaOnibusTask() {
        // Busca linha do ônibus
        if(linhaOnibus != null && Util.temValor(idVeiculoMaisProximo)) {
            getTaskService().addTask(new LinhaOnibusTask(this, 2215, linhaOnibus, idVeiculoMaisProximo, sentidoVeiculoMaisProximo, endereco.getCoordenada()));
        }
    }

    @Override
    public void postExecuteTask(final Object result, final int idTask) {
        switch (idTask) {
            case 2215:
                if (result != null && result instanceof List) {
                    veiculos = (List<VeiculosLinhaOnibus>)result;
                    if (veiculos.size() > 0) {
                        setVeiculosLinha();
                    }
                } else if (result != null && result instanceof String) {
                    if(((String) result).equals("Sequence contains no elements"))
                        showLongToast("Não existem ônibus próximos no momento.");
                    else
                        showLongToast((String) result);
                } else {
                    showLongToast("Serviço de ônibus em tempo real indisponível.");
                }
                break;
            default:
                super.postExecuteTask(result, idTask);
        }
    }
}
