/*
 * Shows the user's requests as colored pins on a Google map and opens a sliding list of the
 * requests under a tapped pin. startMap centers the map and either queues a SolicitacaoTask (id
 * 678) or reuses data already loaded; postExecuteTask then refilters mAdapter and forces
 * setMarkers. setMarkers groups nearby requests into one pin per group, redrawing only when the
 * zoom band changes, and queues a MapaTask for requests without coordinates. A marker tap fills
 * recyclerView and runs the expand/collapse animators, which share heightAnimation, while
 * TouchScreenListener lets the user drag the panel's height. zoomAtual, nivelAtual and loaded
 * survive recreation through the saved Bundle.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.task.MapaTask;
import br.org.galnonix.ici.curitiba156.controller.task.SolicitacaoTask;
import br.org.galnonix.ici.curitiba156.model.Notificacao;
import br.org.galnonix.ici.curitiba156.model.SituacaoSolicitacao;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.MinhasSolicitacoesAdapter;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.MapaBaseFragment156;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MinhasSolicitacoesMapaFragment extends MapaBaseFragment156 implements MinhasSolicitacoesAdapter.MinhasSolicitacoesAdapterListener, GoogleMap.OnCameraMoveListener {

    public static final String TAG = "MINHAS_SOLICITACOES_MAPA";
    private static final int TRANSITION_DURATION = 500;
    /**
     * Grouping radius for each zoom band, indexed by getNivelZoom's 0..3 result, in the units
     * EnderecoModel.getPointsDistance returns; wider bands (further zoomed out) merge more
     * requests into one pin.
     */
    private static final double[] MARGEM_DISTANCIA = { 200, 70, 10, 5 };
    /**
     * List panel's open height; zero means not yet measured, and setAnimation then sets it to half
     * of painelMapa's height.
     */
    private int heightAnimation = 0;
    /**
     * Starts at -1, which no band matches, so the first setMarkers call always redraws.
     */
    private int nivelAtual = -1;
    /**
     * Matches the zoom startMap opens with; updated on every camera move and restored from the
     * Bundle.
     */
    private float zoomAtual = 12;
    private MinhasSolicitacoesAdapter mAdapter = null;
    private Marker markerSelected = null;
    private List<Marker> markers;
    private boolean loaded = false;
    private TouchScreenListener touchListener;
    /**
     * Both animators are built together by setAnimation, lazily on the first expand, because they
     * need painelMapa's measured height.
     */
    private ValueAnimator expand, collapse;
    private LinearLayout painelLista;
    private RelativeLayout painelMapa, barra;
    private RecyclerView recyclerView;
    private View move_button;
    private ImageView map_button;

    /**
     * Clears the marker selection and hides the list panel; bound to map_button.
     */
    public void esconder() {
        if (markerSelected != null) {
            markerSelected.hideInfoWindow();
            markerSelected = null;
        }
        collapse();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Read back by getFragmentArgs, so these keys must stay in step with it.
        savedInstanceState.putFloat("zoomAtual", zoomAtual);
        savedInstanceState.putInt("nivelAtual", nivelAtual);
        savedInstanceState.putBoolean("loaded", loaded);
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle p = super.getFragmentArgs(savedInstanceState);
        // The Bundle is null on a fresh start, leaving the field defaults in place.
        if (savedInstanceState != null) {
            zoomAtual = savedInstanceState.getFloat("zoomAtual");
            nivelAtual = savedInstanceState.getInt("nivelAtual");
            loaded = savedInstanceState.getBoolean("loaded");
        }
        return p;
    }

    @Override
    public void setFragmentArguments(Bundle savedInstanceState) {
    }

    public MinhasSolicitacoesMapaFragment() {
        super();
        setArguments();
    }

    public static MinhasSolicitacoesMapaFragment newInstance() {
        MinhasSolicitacoesMapaFragment newInstance = new MinhasSolicitacoesMapaFragment();

        // A new instance starts with no selection and loaded false, so startMap fetches the
        // requests instead of reusing old data.
        newInstance.markerSelected = null;
        newInstance.loaded = false;

        newInstance.setArguments();

        return newInstance;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void getLayoutField(View view) {
        super.getLayoutField(view);
        painelLista = (LinearLayout) view.findViewById(R.id.painel_lista);
        painelMapa = (RelativeLayout) view.findViewById(R.id.painel_mapa);
        barra = (RelativeLayout) view.findViewById(R.id.barra);

        recyclerView = (RecyclerView) view.findViewById(R.id.solicitacoes_list);
        map_button = (ImageView) view.findViewById(R.id.map_button);
        move_button = view.findViewById(R.id.move_button);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void setupMap() {
        // Both flags are set before super.setupMap() runs, so they are in place during the base
        // setup.
        searchAddress = false;
        startGPS = false;

        super.setupMap();

        if (map != null) {
            // Routes marker taps to onMarkerClick, which opens the list for that pin.
            map.setOnMarkerClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_button:
                esconder();
                return;
            case R.id.menu_solicitacao:
                // With flags 0 the back stack is popped down to the "MAIN" entry, keeping that
                // entry, before the list of in-progress requests replaces the content.
                activity.getSupportFragmentManager().popBackStack("MAIN", 0);
                MinhasSolicitacoesListaFragment fragment = MinhasSolicitacoesListaFragment.newInstance(SituacaoSolicitacao.EmAndamento);
                activity.replaceFragment(fragment, "MAIN");
                return;
            case R.id.menu_mapa:
                activity.replaceFragment(this, "MAIN");
                return;
            default:
                super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_minhas_solicitacoes_mapa, container, false);

    }

    @Override
    public void onCameraMove() {
        // Runs on every camera move; setMarkers only redraws when the zoom crosses into another
        // band, so panning within a band costs no redraw.
        zoomAtual = map.getCameraPosition().zoom;
        setMarkers(zoomAtual, false);
    }

    /**
     * Maps a zoom to a band: up to 14 is 0, up to 16 is 1, up to 18 is 2, above is 3. Example:
     * zoom 15.5 gives band 1, so requests within 70 units of each other share a pin.
     */
    private int getNivelZoom(float zoom) {
        if (zoom <= 14) {
            return 0;
        } else if (zoom > 14 && zoom <= 16) {
            return 1;
        } else if (zoom > 16 && zoom <= 18) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Rebuilds every pin when changeLevel is true or the band differs from nivelAtual. Example:
     * nivelAtual 0 and the camera moves from zoom 13 to 14.2, so the band becomes 1 and the map is
     * redrawn with radius 70.
     */
    private void setMarkers(float zoom, boolean changeLevel) {
        int nivelNovo = getNivelZoom(zoom);

        boolean mudouNivel = false;

        if (changeLevel || nivelNovo != nivelAtual) {
            nivelAtual = nivelNovo;
            mudouNivel = true;
        }

        if (map != null && mudouNivel) {
            // The selected marker's group is read before map.clear() and written back after it, so
            // addMarker can still compare the old selection's first request with each new group.
            Marker marker = markerSelected;

            List<Solicitacao> old = null;

            if (marker != null) {
                old = (List<Solicitacao>) marker.getTag();
            }

            map.clear();
            markers = new ArrayList<Marker>();

            if (marker != null) {
                marker.setTag(old);
            }

            List<Solicitacao> pontosSolicitacoes = new ArrayList<Solicitacao>();
            List<Solicitacao> pontosAglutinados = new ArrayList<Solicitacao>();

            // Groups requests lying within the zoom level's distance (or at the same address) under one marker
            if (mAdapter.dados.size() > 0) {
                for (int i = 0; i < mAdapter.dados.size(); i++) {
                    Solicitacao s1 = mAdapter.dados.get(i);

                    if (s1.ProtocoloSolicitacao == 7478753 || s1.ProtocoloSolicitacao == 7478754) {
                        System.out.print("ok");
                    }

                    LatLng latLng = s1.getCoordenadas();

                    // A request with no coordinates is queued for the background task only while
                    // it is not yet marked located; located ones without coordinates get no pin.
                    if (latLng == null) {
                        if (!s1.located) {
                            pontosSolicitacoes.add(s1);
                        }
                    } else {
                        List<Solicitacao> mesmoPonto = new ArrayList<Solicitacao>();
                        // Each group is seeded by the first request not yet claimed, and only
                        // later requests are compared against that seed's position, so the group
                        // is anchored on the seed rather than its centre. Example: at band 0 a
                        // request 150 units from the seed joins it, and at band 1 (radius 70) it
                        // gets its own pin.
                        if (!pontosAglutinados.contains(s1)) {
                            pontosAglutinados.add(s1);
                            mesmoPonto.add(s1);

                            for (int j = i + 1; j < mAdapter.dados.size(); j++) {
                                Solicitacao s2 = mAdapter.dados.get(j);

                                if (s2.ProtocoloSolicitacao == 7478753 || s2.ProtocoloSolicitacao == 7478754) {
                                    System.out.print("ok");
                                }

                                if (!pontosAglutinados.contains(s2)) {
                                    LatLng latLng2 = s2.getCoordenadas();

                                    if (latLng2 != null) {
                                        double distance = EnderecoModel.getPointsDistance(latLng2.latitude, latLng2.longitude, latLng.latitude, latLng.longitude);
                                        if (distance <= MARGEM_DISTANCIA[nivelAtual]) {
                                            pontosAglutinados.add(s2);
                                            mesmoPonto.add(s2);
                                        }
                                    } else if (s2.Endereco.Logradouro.equalsIgnoreCase(s1.Endereco.Logradouro)
                                            && s2.Endereco.Numero == s1.Endereco.Numero) {
                                        pontosAglutinados.add(s2);
                                        mesmoPonto.add(s2);
                                    }
                                }
                            }

                            addMarker(latLng, mesmoPonto);
                        }
                    }
                }
            }

            // If addMarker matched the old group, markerSelected is now the new marker, and
            // clicking it again reopens its info window and list.
            if (markerSelected != null) {
                clickMarker(markerSelected, changeLevel);
            }

            // Requests without coordinates are geocoded in the background
            if (pontosSolicitacoes.size() > 0) {
                getTaskService().addTask(new MapaTask(this, pontosSolicitacoes));
            }

            // The camera listener is attached only on a forced redraw, which happens after data
            // loads, so camera moves before that trigger no redraws.
            if (changeLevel) {
                map.setOnCameraMoveListener(this);
            }
        }
    }

    private void addMarker(LatLng latLng, List<Solicitacao> mesmoPonto) {
        if (latLng != null) {
            // The pin is tinted in place: drawing the bitmap onto its own Canvas with an SRC_IN
            // filter recolors its opaque pixels with the group's priority color and leaves
            // transparent areas alone. A Canvas can only wrap a mutable bitmap.
            Bitmap bmp = Util.getBitmap(Constants.activity, R.drawable.icn_pin_caixa_busca, true);

            Paint paint = new Paint();
            PorterDuffColorFilter filter = new PorterDuffColorFilter(getPriorityColor(mesmoPonto), PorterDuff.Mode.SRC_IN);

            paint.setColorFilter(filter);

            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(bmp, 0, 0, paint);

            MarkerOptions option = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bmp)).title("Total de Pedidos: " + mesmoPonto.size());
            Marker m = map.addMarker(option);
            // The group list is kept as the marker's tag, and clickMarker later reads it back as
            // the list contents.
            m.setTag(mesmoPonto);

            // Keeps the selection on the new marker holding the same group
            if (markerSelected != null) {
                // Groups are matched by their first request, so the selection follows a group
                // whose seed stays the same across a redraw.
                List<Solicitacao> markerSolicitacoes = (List<Solicitacao>) markerSelected.getTag();

                if (markerSolicitacoes != null && markerSolicitacoes.size() > 0) {
                    if (markerSolicitacoes.get(0).equals(mesmoPonto.get(0))) {
                        markerSelected = m;
                    }
                }
            }

            markers.add(m);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return clickMarker(marker, false);
    }

    /**
     * Selects the marker, centers on it at the current zoom and shows its requests in a new
     * adapter, or collapses the panel when marker is null. Returning false lets the map also run
     * its default marker handling.
     */
    private boolean clickMarker(Marker marker, boolean atualizar) {
        markerSelected = marker;
        if (marker != null) {
            marker.showInfoWindow();

            // Copies the current zoom into the inherited zoom field before the animated move.
            zoom = zoomAtual;

            moveMapAnimated(marker.getPosition(), false);

            List<Solicitacao> solicitacoesMarker = (List<Solicitacao>) marker.getTag();

            // A fresh adapter holds only this pin's requests, and mAdapter keeps the full set that
            // setMarkers reads.
            MinhasSolicitacoesAdapter adapter = new MinhasSolicitacoesAdapter(this, solicitacoesMarker);

            recyclerView.setAdapter(adapter);

            expand();
        } else {
            collapse();
        }

        return false;
    }

    @Override
    public void onCountSituacao(List<Notificacao> notifcacoes) {

    }

    @Override
    public void onSelectSolicitacao(Solicitacao solicitacao, boolean feedback) {
        // Opens the request's detail screen, added under this fragment's tag.
        VisualizarSolicitacaoFragment visualizar = VisualizarSolicitacaoFragment.newInstance(solicitacao, false, VisualizarSolicitacaoFragment.ORIGEM_MAPA);
        activity.replaceFragment(visualizar, getTAG());
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        super.setLayoutView(view, savedInstanceState);

        setTitle("Mapa de Pedidos");
        setBottomBarSolicitacoes(view, R.id.menu_mapa);

        // Holds all the user's requests; setMarkers reads its dados after doFiltrar runs.
        mAdapter = new MinhasSolicitacoesAdapter(this);

        // Only animates if the panel is already visible, so on first setup it usually does
        // nothing.
        collapse();

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Hidden until a marker tap expands the panel.
        map_button.setActivated(false);
        map_button.setVisibility(View.GONE);

        touchListener = new TouchScreenListener();

        // Dragging move_button changes painelLista's height.
        touchListener.setView(painelLista, move_button);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        super.setViewEvent(view, savedInstanceState);

        map_button.setOnClickListener(this);
    }

    @Override
    protected synchronized void startMap(boolean anim) {
        // Always opens at zoom 12 without animation, centred on the configured center point.
        zoom = 12f;
        super.startMap(false);
        moveMap(Curitiba156.ID_CLIENTE.CENTER, false, zoom);

        // Once a list result has been received, the data is reused: refilter and force a redraw at
        // the saved zoom instead of fetching again.
        if (!loaded) {
            getTaskService().addTask(new SolicitacaoTask(this, 678, Curitiba156.SOLICITANTE.Codigo));
        } else {
            mAdapter.doFiltrar();
            setMarkers(zoomAtual, true);
        }
    }

    private static RelativeLayout getBarra(MinhasSolicitacoesMapaFragment minhasSolicitacoesMapaFragment) {
        return minhasSolicitacoesMapaFragment.barra;
    }

    /**
     * Runs only while the panel is shown. The collapse starts from the panel's real height, which
     * a drag may have changed, and expand is reset to open to heightAnimation.
     */
    private void collapse() {
        if (painelLista.getVisibility() == View.VISIBLE) {
            collapse.setValues(PropertyValuesHolder.ofInt("", painelLista.getHeight(), 0));
            expand.setValues(PropertyValuesHolder.ofInt("", 0, heightAnimation));
            collapse.start();

            map_button.setActivated(false);
            map_button.setVisibility(View.GONE);
            
            barra.animate().setDuration(TRANSITION_DURATION).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    getBarra(MinhasSolicitacoesMapaFragment.this).setVisibility(View.GONE);
                }
            }).start();
        }

    }

    private void expand() {
        // Runs only when the panel is hidden. setAnimation must run first because the animators
        // are created lazily.
        if (painelLista.getVisibility() == View.GONE) {
            if (expand == null) {
                setAnimation();
            }

            expand.start();

            map_button.setActivated(true);
            map_button.setVisibility(View.VISIBLE);

            barra.animate().setDuration(TRANSITION_DURATION).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made transparent and visible at the start, so the bar fades in from zero.
                    getBarra(MinhasSolicitacoesMapaFragment.this).setAlpha(0.0f);
                    getBarra(MinhasSolicitacoesMapaFragment.this).setVisibility(View.VISIBLE);
                }
            }).start();
        }
    }
    
    private static LinearLayout getPainelLista(MinhasSolicitacoesMapaFragment minhasSolicitacoesMapaFragment) {
        return minhasSolicitacoesMapaFragment.painelLista;
    }

    private static RecyclerView getRecyclerView(MinhasSolicitacoesMapaFragment minhasSolicitacoesMapaFragment) {
        return minhasSolicitacoesMapaFragment.recyclerView;
    }

    /**
     * Both animators share one update listener, which writes the animated value into painelLista's
     * layout height, and one lifecycle listener. The lifecycle listener picks the direction from
     * the panel's visibility when the animation starts: GONE means opening (fade in), otherwise
     * closing (fade out).
     */
    private void setAnimation() {
        ValueAnimator.AnimatorUpdateListener valueAnimatorListener = new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();

                getPainelLista(MinhasSolicitacoesMapaFragment.this).getLayoutParams().height = value;

                getPainelLista(MinhasSolicitacoesMapaFragment.this).requestLayout();
            }
        };

        Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {

            // Carries the direction chosen in onAnimationStart to onAnimationEnd.
            boolean close = false;

            @Override
            public void onAnimationStart(Animator arg0) {
                if (getPainelLista(MinhasSolicitacoesMapaFragment.this).getVisibility() == View.GONE) {

                    close = false;

                    getPainelLista(MinhasSolicitacoesMapaFragment.this).setAlpha(0.0f);

                    getPainelLista(MinhasSolicitacoesMapaFragment.this).setVisibility(View.VISIBLE);

                    getPainelLista(MinhasSolicitacoesMapaFragment.this).animate().setDuration(TRANSITION_DURATION).alpha(1.0f).start();
                } else {
                    close = true;
                    getPainelLista(MinhasSolicitacoesMapaFragment.this).animate().setDuration(TRANSITION_DURATION).alpha(0.0f).start();
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                if (!close) {
                    getPainelLista(MinhasSolicitacoesMapaFragment.this).setVisibility(View.VISIBLE);
                } else {
                    getPainelLista(MinhasSolicitacoesMapaFragment.this).setVisibility(View.GONE);
                    // On close the list's adapter is dropped, so the rows of the hidden pin are
                    // released.
                    getRecyclerView(MinhasSolicitacoesMapaFragment.this).setAdapter(null);
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        };

        if (heightAnimation == 0) {
            // Example: a 1200px map panel gives a 600px list panel.
            heightAnimation = painelMapa.getHeight() / 2;
        }

        expand = ValueAnimator.ofInt(0, heightAnimation);
        expand.setDuration(TRANSITION_DURATION);
        expand.addUpdateListener(valueAnimatorListener);
        expand.addListener(animationListener);

        collapse = ValueAnimator.ofInt(heightAnimation, 0);
        collapse.setDuration(TRANSITION_DURATION);
        collapse.addUpdateListener(valueAnimatorListener);
        collapse.addListener(animationListener);
    }

    @Override
    public void postExecuteTask(Object result, int id) {
        switch (id) {
            case 678:
                // A List result marks the data as loaded, a String is shown as an error message,
                // and anything else gets a generic message. In every case the adapter is
                // refiltered and the pins are redrawn by force.
                if (result != null && result instanceof List) {
                    loaded = true;
                } else if (result instanceof String) {
                    showLongToast(result.toString());
                } else {
                    showLongToast("Não foi possível atualizar as informações.");
                }

                mAdapter.doFiltrar();
                setMarkers(zoomAtual, true);
                return;
        }
    }

    /**
     * Picks one color for a group: Respondido wins over all, then FaltaDados, otherwise the first
     * request's situation. Example: [EmAndamento, FaltaDados, EmAndamento] gives FaltaDados, and
     * [FaltaDados, Respondido] gives Respondido. A null or empty list gives the EmAndamento color.
     */
    public static int getPriorityColor(List<Solicitacao> solicitacoes) {
        SituacaoSolicitacao situacao = SituacaoSolicitacao.EmAndamento;

        if (solicitacoes != null && solicitacoes.size() > 0) {
            situacao = solicitacoes.get(0).getSituacao();

            for (int i = 0; i < solicitacoes.size(); i++) {
                Solicitacao item = solicitacoes.get(i);

                SituacaoSolicitacao situacaoAux = item.getSituacao();

                // Once situacao becomes Respondido it stays so, because the check also tests the
                // running value.
                if (situacaoAux == SituacaoSolicitacao.Respondido || situacao == SituacaoSolicitacao.Respondido) {
                    situacao = SituacaoSolicitacao.Respondido;
                } else if (situacaoAux == SituacaoSolicitacao.FaltaDados) {
                    situacao = SituacaoSolicitacao.FaltaDados;
                }
            }
        }

        return situacao.getColor();
    }

    @Override
    public void semSolicitacao() {
        showLongToast("Você não tem pedidos abertos para visualizar no mapa.");
    }

    /**
     * Resizes the list panel as the drag handle is moved vertically; setView must be called before
     * any touch arrives.
     */
    protected class TouchScreenListener implements View.OnTouchListener {

        private View touch, changeView;
        private int height = 0;
        private float position = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch.setActivated(true);
                    // Records the starting height and finger position, which each move updates.
                    height = changeView.getHeight();
                    position = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float direction = event.getRawY();

                    // Moving the finger up (smaller raw Y) grows the panel. Example: from 800 to
                    // 780 adds 20px.
                    if (position > direction) {
                        height += (int) (position - direction);
                    } else {
                        height -= (int) (direction - position);
                    }

                    position = direction;

                    setHeight();
                    break;
                case MotionEvent.ACTION_UP:
                    touch.setActivated(false);
                    // Sets expand's range to open from 0 to the height the panel was dragged to.
                    expand.setValues(PropertyValuesHolder.ofInt("", 0, painelLista.getHeight()));
                    break;
                default:
                    // Returning false leaves other actions, such as cancel, to other handlers.
                    return false;
            }
            return true;
        }

        protected void setView(View changeView, View touch) {
            this.touch = touch;
            this.touch.setOnTouchListener(this);
            this.changeView = changeView;
        }

        // Resizes the dragged panel, never below 15dp
        private void setHeight() {
            if (height <= Util.dpToPx(15)) {
                changeView.getLayoutParams().height = Util.dpToPx(15);

                changeView.requestLayout();
            } else {
                changeView.getLayoutParams().height = height;

                changeView.requestLayout();
            }
        }
    }

}
