/*
 * Shows a map on which the user either picks an address, by moving the map under a fixed centre
 * pin, or picks a lamp post among markers loaded around that address; the factory that is used
 * fixes which mode applies. When the map stops moving, address mode redraws the user's marker,
 * while post mode discards the post list and queues task 665. Its result comes back through
 * postExecuteTask into setPostes, which draws one marker per post, a grey circle and the user's
 * marker. Tapping a post marker swaps the icons and fills the details panel, and Confirm hands the
 * chosen post or address to the host activity and pops the fragment. Extra state goes to a file in
 * onSaveInstanceState and is read back in getFragmentArgs.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.response.PosteResponse;
import br.org.galnonix.ici.curitiba156.controller.task.SolicitacaoTask;
import br.org.galnonix.ici.curitiba156.model.Usuario;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.SearchEnderecoSolicitacaoAdapter;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.MapaBaseFragment156;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.MapaBaseFragment156Listener;
import br.org.galnonix.ici.curitiba156.ui.fragment.custom.SearchEnderecoSolicitacaoBar;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.ui.fragment.MapaBaseFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class MapaFragment extends MapaBaseFragment156
        implements DialogInterface.OnClickListener, GoogleMap.OnMarkerClickListener, SearchEnderecoSolicitacaoAdapter.SearchEnderecoSolicitacaoListener {

    // CONSTANTS
    private static final String TAG = "MAPA";
    /**
     * Name of the file, under "main/", that onSaveInstanceState writes and getFragmentArgs reads
     * back.
     */
    private static final String STATE_FILE = "mapafragment.state";
    private static final int MODO_ENDERECO = 0;
    private static final int MODO_POSTE = 1;
    private static final int MODO_SOLICITANTE = 2;
    /**
     * Zoom used when the fragment opens in post mode; ZOOM_SOLICITACAO is the one used for address
     * mode.
     */
    protected static final float ZOOM_POSTE = 19.5f;
    protected static final float ZOOM_SOLICITACAO = 17.5f;

    // MAPA
    private BitmapDescriptor pinPoste;
    /**
     * Icons for an unselected and a selected post, loaded in setupMap only in post mode;
     * onMarkerClick swaps between them.
     */
    private BitmapDescriptor pinPosteHover;
    private Marker pinMarker;
    /**
     * Camera zoom recorded at the last idle. The move listener and onCameraIdle compare it with
     * the current zoom to tell a zoom change from a pan.
     */
    private float zoomLevel = ZOOM_POSTE;
    /**
     * Set true after an idle that reached the base handling and false when a programmatic
     * animation starts, so the centre pin is shown again only during moves that keep the zoom.
     */
    private boolean isMoving = false;

    // MODO
    private int mode;

    // FRAGMENT_ARGS
    private EnderecoModel enderecoAux;
    /**
     * Posts around the current address; null while a reload is pending or when the task returned
     * no list.
     */
    private List<PosteResponse> postes;
    /**
     * Selected post, compared with others by IdPontoServico; its marker field points at the marker
     * currently drawn for it.
     */
    private PosteResponse poste;
    private Usuario solicitante;
    /**
     * Coordinate of the user's marker, null until setPostes or setPin first runs; onCameraIdle
     * recentres on it after a zoom.
     */
    private LatLng pinUsuario;

    // FIELDS MODO_ENDERECO
    private EditText endereco_busca;
    private SearchEnderecoSolicitacaoBar searchEndereco;
    /**
     * Restored from the state file; getFragmentArgs is the only place that reads or changes it.
     */
    private boolean getEnderecoExit;
    /**
     * When true, setLayoutView shows the green centre pin instead of the default one.
     */
    private boolean alterarPin;
    private ImageView pin;

    // FIELDS MODO_POSTE
    private LinearLayout msgPosteProblemas;
    private LinearLayout msg_poste_selecionado;
    private TextView txt_endereco_poste;
    private ImageView btnFecharMsgPoste;
    private TextView txt_placa_poste;
    private Button btnConfirmar;


    // INSTANTIATION
    public static MapaFragment newInstance(EnderecoModel endereco){
        // Address mode. The centre stays null when no address is given, and all fields are set
        // before setArguments() runs.
        MapaFragment fragment = new MapaFragment();
        fragment.mode = MODO_ENDERECO;
        fragment.endereco = endereco;
        fragment.center = endereco != null ? endereco.getCoordenada() : null;
        fragment.zoom = ZOOM_SOLICITACAO;
        fragment.getEnderecoExit = false;
        fragment.setArguments();
        return fragment;
    }

    public static MapaFragment newInstance(EnderecoModel endereco, boolean alterarPin){
        MapaFragment fragment = new MapaFragment();
        fragment.mode = MODO_ENDERECO;
        fragment.endereco = endereco;
        fragment.center = endereco != null ? endereco.getCoordenada() : null;
        fragment.zoom = ZOOM_SOLICITACAO;
        fragment.getEnderecoExit = false;
        // Same as the one-argument factory, but also chooses the green centre pin.
        fragment.alterarPin = alterarPin;
        fragment.setArguments();
        return fragment;
    }

    public static MapaFragment newInstance(EnderecoModel endereco, PosteResponse poste){
        // Post mode, with an optional preselected post that addPoste matches by IdPontoServico
        // once the posts load.
        MapaFragment fragment = new MapaFragment();
        fragment.mode = MODO_POSTE;
        fragment.poste = poste;
        fragment.endereco = endereco;
        fragment.center = endereco != null ? endereco.getCoordenada() : null;
        fragment.zoom = ZOOM_POSTE;
        fragment.setArguments();
        return fragment;
    }

    // CALLBACKS
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mapa, container, false);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    // LIFECYCLE
    @Override
    protected void loadData() {}

    @Override
    protected void setupMap(){
        // The base setup runs first, so map may still be null here and every change below is
        // guarded.
        super.setupMap();
        if(map != null){
            // Removes any map tap handler, so only marker taps and camera moves act on this
            // screen.
            map.setOnMapClickListener(null);
            if(mode == MODO_POSTE){
                pinPoste = BitmapDescriptorFactory.fromResource(R.drawable.icn_pin_iluminacao);
                pinPosteHover = BitmapDescriptorFactory.fromResource(R.drawable.icn_pin_iluminacao_hover);
                map.setOnMarkerClickListener(this);
            }
            // Seeds the zoom baseline so that the first camera move is not taken for a zoom
            // change.
            zoomLevel = map.getCameraPosition().zoom;
            map.setOnCameraMoveListener(() -> {
                // Same zoom means a pan: the centre pin returns only once isMoving is set. A
                // different zoom hides the pin and shows the current address in the search bar
                // again.
                if(zoomLevel == map.getCameraPosition().zoom){
                    if(isMoving){
                        pin.setVisibility(View.VISIBLE);
                    }
                } else {
                    System.out.println(map.getCameraPosition().zoom);
                    pin.setVisibility(View.GONE);
                    searchEndereco.setEndereco(endereco);
                }
            });
        }
    }

    @Override
    protected void startMap(boolean zoomToMaxLevel) {
        // Guarda o endereço inicial como variável auxiliar
        // para que possa ser restaurado depois.
        enderecoAux = endereco;

        // Posts that are already loaded, for example ones restored from the state file, are
        // redrawn without zooming to the maximum. In every other case the base starts with full
        // zoom.
        if(mode == MODO_POSTE && postes != null && postes.size() > 0){
            super.startMap(false);
            setPostes();
        } else {
            super.startMap(true);
        }
    }

    // MAPA
    private void getPostes(EnderecoModel endereco){
        if(mode != MODO_POSTE || endereco == null || endereco.getCoordenada() == null){
            return;
        }

        // Queues the post lookup under id 665; postExecuteTask picks the result up under the same
        // id.
        getTaskService().addTask(new SolicitacaoTask(this, 665, endereco));
    }

    /**
     * Redraws everything in post mode. It needs endereco to have a coordinate, because the user's
     * marker is placed there.
     */
    private synchronized void setPostes(){
        if(mode != MODO_POSTE){
            return;
        }

        // Removes the old markers and circle first; clearMap also drops the selected post's stale
        // marker reference.
        clearMap();

        if (postes != null) {
            for (int i = 0; i < postes.size(); i++) {
                addPoste(postes.get(i));
            }

            // circle
            if(map != null){
                try {
                    // The circle is centred on the camera target, not on the address, with a 35 m
                    // radius.
                    LatLng target = map.getCameraPosition().target;
                    CircleOptions co = new CircleOptions()
                            .center(target)
                            .fillColor(Util.getColor(R.color.sac_raio_cinza))
                            .radius(35.0)
                            .strokeWidth(Util.dpToPx(1))
                            .strokeColor(Util.getColor(R.color.sac_delimitador));
                    map.addCircle(co);
                } catch (Exception ex){
                }

            }
        }

        // The user's marker is added after the posts and is the one onCameraIdle recentres on.
        pinUsuario = endereco.getCoordenada();

        MarkerOptions mo = new MarkerOptions().position(pinUsuario).icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_boneco_pin_azul));
        map.addMarker(mo);
    }

    @Override
    public void clearMap() {
        if(poste != null){
            // Unlinks the marker before the base clears the map, so that onMarkerClick never
            // resets the icon of a removed marker.
            poste.marker = null;
        }
        super.clearMap();
    }

    // POSTES
    private void addPoste(PosteResponse poste){
        // Matching is by IdPontoServico, because the list objects are new instances after each
        // reload or restore.
        boolean isPosteSelecionado = this.poste != null && this.poste.IdPontoServico == poste.IdPontoServico;
        MarkerOptions options = new MarkerOptions()
                .position(poste.getCoordenada())
                .icon(BitmapDescriptorFactory.fromResource(isPosteSelecionado ? R.drawable.icn_pin_iluminacao_hover : R.drawable.icn_pin_iluminacao));
        poste.marker = map.addMarker(options);
        // The tag lets onMarkerClick get the post back from the tapped marker.
        poste.marker.setTag(poste);
        if(isPosteSelecionado){
            // Replaces the selection with the list's instance, so this.poste.marker refers to a
            // marker that is on the map.
            this.poste = poste;
        }
    }

    private synchronized void setPin(LatLng coordenada){
        // Posted to the UI thread; it wipes every overlay and draws only the user's marker at the
        // coordinate.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                map.clear();
                pinUsuario = coordenada;
                if (map != null) {
                    MarkerOptions mo = new MarkerOptions().position(pinUsuario).icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_boneco_pin_azul));
                    pinMarker = map.addMarker(mo);
                }
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the tap, so Google Maps skips its default camera move and info
        // window. Example: tapping the user's marker gives a null tag and changes nothing, and
        // tapping the already selected post also changes nothing.
        super.onMarkerClick(marker);
        if(mode == MODO_POSTE){
            PosteResponse poste = (PosteResponse) marker.getTag();
            // Se é a primeira vez que um poste é selecionado ou
            // poste foi mudado.
            if(this.poste == null || this.poste != null && poste != null && poste.IdPontoServico != this.poste.IdPontoServico){
                // Muda a imagem do icone do poste selecionado anteriormente
                if(this.poste != null && this.poste.marker != null) {
                    this.poste.marker.setIcon(this.pinPoste);
                }
                if(poste != null){
                    this.poste = poste;
                    marker.setIcon(this.pinPosteHover);
                    // Oculta a mensagem de problemas do poste
                    if(msgPosteProblemas.getVisibility() == View.VISIBLE){
                        msgPosteProblemas.setVisibility(View.GONE);
                    }
                    // Both branches write the plate number and the address; only the else branch
                    // first makes the panel visible.
                    if (msg_poste_selecionado.getVisibility() == View.VISIBLE) {
                        txt_placa_poste.setText(this.poste.NumeroIdentificacao);
                        txt_endereco_poste.setText(this.poste.toString());
                    } else {
                        msg_poste_selecionado.setVisibility(View.VISIBLE);
                        txt_placa_poste.setText(this.poste.NumeroIdentificacao);
                        txt_endereco_poste.setText(this.poste.toString());
                    }
                }

            }

        }
        return true;
    }

    // FRAGMENT_ARGS
    @Override
    protected void setFragmentArguments(Bundle bundle) {
        // Only the mode and the address go into the arguments; everything else goes through the
        // state file.
        bundle.putInt("mode", mode);
        bundle.putString("endereco", new Gson().toJson(endereco));
    }

    @Override
    public Bundle getFragmentArgs(Bundle bundle) {
        Bundle args = super.getFragmentArgs(bundle);
        Gson gson = new Gson();
        // The mode comes from the arguments, even when the fragment was created by a factory.
        mode = args.getInt("mode");

        // A non-null bundle means the fragment is being restored, so the extra state saved by
        // onSaveInstanceState is read back. The keys must match the ones written there.
        if(bundle != null){
            HashMap state = (HashMap) Util.readArgumentsFromFile("main/", STATE_FILE, HashMap.class, false);
            if(state != null){
                getEnderecoExit = (boolean) state.get("getEnderecoExit");
                alterarPin = (boolean) state.get("alterarPin");
                enderecoAux = gson.fromJson((String) state.get("enderecoAux"), EnderecoModel.class);
                // A TypeToken keeps the element type, so Gson builds PosteResponse objects and not
                // generic maps.
                postes = gson.fromJson((String) state.get("postes"), new TypeToken<List<PosteResponse>>(){}.getType());
                poste = gson.fromJson((String) state.get("poste"), PosteResponse.class);
                solicitante = gson.fromJson((String) state.get("solicitante"), Usuario.class);
            }
        }

        return args;
    }

    // ACTIVITY CALLBACKS
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        Gson gson = new Gson();
        // Objects are stored as JSON strings, matching the gson.fromJson calls in getFragmentArgs.
        HashMap s = new HashMap(7);
        s.put("getEnderecoExit", getEnderecoExit);
        s.put("alterarPin", alterarPin);
        s.put("enderecoAux", gson.toJson(enderecoAux));
        s.put("postes", gson.toJson(postes));
        s.put("poste", gson.toJson(poste));
        s.put("solicitante", gson.toJson(solicitante));
        Util.saveArgumentsToFile("main/", STATE_FILE, s);
    }

    // ACTIONS
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmar:
                // In post mode a selection is required, otherwise a dialog asks for one. Address
                // mode leaves at once with the current address.
                if(mode == MODO_POSTE){
                    if (this.poste != null) {
                        exitSetEndereco();
                    } else {
                        getDialog(
                                "",
                                "Favor selecionar o poste para atendimento.",
                                "OK",
                                null,
                                true,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        ).show();

                    }
                } else {
                    exitSetEndereco();
                }
                break;
            case R.id.btn_fechar_msg_poste:
                // Only hides the problems panel shown when post mode opens.
                msgPosteProblemas.setVisibility(View.GONE);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    public void exitSetEndereco() {
        if(mode == MODO_POSTE){
            if(this.poste != null) {
                ((MapaBaseFragment156Listener)(activity)).setPostefromMap(this.poste);
                activity.popFragment();
            } else {
                activity.showLongToast("Selecione o poste no mapa.");
            }
        } else {
            // Hands back whatever endereco holds now, which search selections and map moves may
            // have changed.
            activity.setEnderecofromMap(this.endereco);
            activity.popFragment();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive discards the changes by going back to the address from startMap. Every button
        // dismisses the dialog.
        if(which == DialogInterface.BUTTON_POSITIVE){
            // Reseta o endereço para o valor inicial.
            endereco = enderecoAux;
            exitSetEndereco();
        }
        dialog.dismiss();
    }

    // LAYOUT_FIELDS
    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        super.setLayoutView(view, savedInstanceState);
        setTitle("Mapa");
        actionBar.findViewById(R.id.extra_bar).setVisibility(View.VISIBLE);
        this.endereco_busca = (EditText) view.findViewById(R.id.endereco);
        this.pin = (ImageView) view.findViewById(R.id.pin);
        this.searchEndereco = (SearchEnderecoSolicitacaoBar) view.findViewById(R.id.search_endereco);
        if(this.searchEndereco != null){
            // This fragment serves as both the map and the listener that receives address picks
            // from the bar.
            this.searchEndereco.setSearchBar((MapaBaseFragment) this, (SearchEnderecoSolicitacaoAdapter.SearchEnderecoSolicitacaoListener) this);
        }

        // Post mode picks by marker, so the centre pin is hidden, the problems panel starts
        // visible and the confirm button is relabelled.
        if(mode == MODO_POSTE){
            msgPosteProblemas = (LinearLayout) view.findViewById(R.id.msg_poste_problemas);
            msgPosteProblemas.setVisibility(View.VISIBLE);
            btnFecharMsgPoste = (ImageView) view.findViewById(R.id.btn_fechar_msg_poste);
            txt_placa_poste = (TextView) view.findViewById(R.id.txt_placa_poste);
            txt_endereco_poste = (TextView) view.findViewById(R.id.txt_endereco_poste);
            msg_poste_selecionado = (LinearLayout) view.findViewById(R.id.msg_poste_selecionado);
            btnConfirmar = (Button) view.findViewById(R.id.confirmar);
            btnConfirmar.setText("CONFIRMAR POSTE");
            this.pin.setVisibility(View.GONE);
        }

        if(alterarPin){
            this.pin.setImageResource(R.drawable.icn_boneco_pin_verde);
        }
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState){
        super.setViewEvent(view, savedInstanceState);
        // Both buttons are routed to onClick(View), which handles them by id.
        view.findViewById(R.id.confirmar).setOnClickListener(this);
        view.findViewById(R.id.btn_fechar_msg_poste).setOnClickListener(this);
    }

    // CONTROLLERS
    @Override
    public void postExecuteTask(Object result, int taskID) {
        switch (taskID) {
            case 665:
                // A result that is not a list is ignored, leaving postes null and the old markers
                // untouched.
                if(!(result instanceof List<?>)){
                    break;
                }

                this.postes = (List<PosteResponse>) result;
                setPostes();
                break;

            default:
                super.postExecuteTask(result, taskID);
                break;
        }
    }

    @Override
    public void onSelectEnderecoSolicitacao(EnderecoModel endereco, boolean moveToEndereco) {
        if(endereco != null){
            this.endereco = endereco;
            // With a coordinate the map moves at the current zoom field; without one the address
            // is looked up first through searchAddressFromEndereco.
            if(moveToEndereco){
                LatLng coordenada = endereco.getCoordenada();
                if(coordenada != null){
                    moveMap(coordenada, true, zoom);
                } else{
                    searchAddressFromEndereco(endereco);
                }
            }
            if(searchEndereco != null){
                searchEndereco.setEndereco(endereco);
                searchEndereco.resetList();
                // Puts the cursor at the end of the text written by setEndereco.
                endereco_busca.setSelection(endereco_busca.getText().length());
            }
        }
    }

    @Override
    public void onCameraIdle() {
        // After a zoom change, the camera recentres on the user pin instead of treating the move
        // as a new location. A pan, or any move before a user pin exists, reaches the base idle
        // handling, which moves the address.
        if(zoomLevel != map.getCameraPosition().zoom && pinUsuario != null){
            map.animateCamera(CameraUpdateFactory.newLatLng(pinUsuario));
            pin.setVisibility(View.GONE);
        } else{
            super.onCameraIdle();
            pin.setVisibility(View.GONE);
            isMoving = true;
        }
        // Example: at 17.5 a pinch to 18.5 with a user pin present recentres the camera and stores
        // 18.5. The idle after that animation finds the same zoom and takes the base path.
        zoomLevel = map.getCameraPosition().zoom;

    }

    @Override
    public void onCameraMoveStarted(int reason) {
        super.onCameraMoveStarted(reason);
        // The recentring in onCameraIdle is a programmatic animation, so it clears isMoving and
        // the centre pin stays hidden while it runs.
        if(reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION){
            isMoving = false;
        }
    }

    @Override
    public void onStopMovingMap(LatLng center) {
        // In post mode the list is dropped and fetched again for the new address; until the task
        // returns, postes stays null. Address mode only redraws the user's marker.
        if(mode == MODO_POSTE && endereco != null && endereco.getCoordenada() != null){
            this.postes = null;
            getPostes(this.endereco);
        } else {
            if(endereco != null && endereco.getCoordenada() != null){
                setPin(this.endereco.getCoordenada());
            }
        }
    }
}
