/*
 * Provides a route search bar with origin and destination fields. It turns typed text, the device
 * position or a chosen address into coordinates, then asks for routes between the two points.
 * Pressing the keyboard search action runs buscaRotas, which resolves the origin first and the
 * destination second by queuing MapaLocalTask lookups on the fragment's task service; its
 * anonymous callbacks call buscaRotas again until both points have coordinates, and then
 * determinarRota queues the route request. Text searches and route requests report back to
 * postExecuteTask with task id 10 or 29, and the setDestino flag tells setEndereco which field a
 * chosen result fills. setRotaListener and setSearchBar must be called before any search, since
 * they supply the fragment, activity, adapter and listeners.
 */
package br.org.galnonix.ici.icilibrary.ui.fragment.custom;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.controller.client.google.Rotas;
import br.org.galnonix.ici.icilibrary.controller.task.MapaLocalTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;
import br.org.galnonix.ici.icilibrary.ui.fragment.MapaBaseFragment;
import br.org.galnonix.ici.icilibrary.ui.fragment.adapter.SearchEnderecoAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class SearchRotaBar extends LinearLayout implements TaskHandler, TextView.OnEditorActionListener {

    /**
     * Fixed file name under the "main/" folder where the addresses and flag are stored; because
     * the name is constant, every instance reads and writes the same file.
     */
    private static final String STATE_FILE = "rotabar.state";

    public EditText edtEndereco, edtDestino;
    public ImageView imgBuscaLinha;
    private ImageView imgOrigem, imgTrajeto, imgDestino;
    private TextView txtOrigem, txtDestino;
    private View rootView;
    private View viewSeparator;
    private RecyclerView recycler;
    private SearchEnderecoAdapter adapter;
    /**
     * Receives a chosen address: it is called directly when a text search returns exactly one
     * match, and it is handed to the adapter for list taps.
     */
    private SearchEnderecoAdapter.SearchEnderecoListener listener;
    /**
     * Receives the found routes; when it is null, route results are dropped without a message.
     */
    private SearchRotaListener listenerRota;
    protected MapaBaseFragment fragment;
    /**
     * Assigned only in setRotaListener; buscaRotas needs it for the GPS reading and for toasts.
     */
    protected BaseActivity activity;
    public EnderecoModel enderecoOrigem, enderecoDestino;
    /**
     * Last address passed to setEndereco; it is saved and restored with the instance state.
     */
    private EnderecoModel endereco;
    private GeneralTaskService taskService;
    /**
     * True while a destination text lookup is pending, so that setEndereco fills the destination
     * field rather than the origin; buscaRotas clears it at the start and determinarRota clears it
     * before asking for the route.
     */
    private boolean setDestino;

    public interface SearchRotaListener {
        void onRotasResult (List<Rotas> rotas, int index);
    }

    public SearchRotaBar(Context context) {
        super(context);
        initViews(context);
    }

    public SearchRotaBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SearchRotaBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public SearchRotaBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout to the bar itself, so every view
        // below is looked up inside it.
        rootView = inflate(context, R.layout.template_searchbar_rota, this);
        viewSeparator = rootView.findViewById(R.id.viewSeparator);
        edtEndereco = rootView.findViewById(R.id.edtEndereco);
        edtDestino = rootView.findViewById(R.id.edtDestino);
        imgBuscaLinha = rootView.findViewById(R.id.imgBuscaLinha);
        imgOrigem = rootView.findViewById(R.id.imgOrigem);
        imgTrajeto = rootView.findViewById(R.id.imgTrajeto);
        imgDestino = rootView.findViewById(R.id.imgDestino);
        txtOrigem = rootView.findViewById(R.id.txtOrigem);
        txtDestino = rootView.findViewById(R.id.txtDestino);
        recycler = rootView.findViewById(R.id.enderecos_list);
        edtEndereco.setOnEditorActionListener(this);
        edtDestino.setOnEditorActionListener(this);
        // The destination row, icons and labels are always shown and the line-search icon is
        // hidden, so this bar always works in origin-plus-destination mode.
        setDestinoVisible(context);
        // The constructors run this before any setter, so both address fields are still null here
        // and start as empty models, which keeps later toStringShort and getCoordenada calls from
        // failing on null.
        if (enderecoOrigem != null)
            edtEndereco.setText(enderecoOrigem.toStringShort());
        else
            enderecoOrigem = new EnderecoModel();
        if (enderecoDestino != null)
            edtDestino.setText(enderecoDestino.toStringShort());
        else
            enderecoDestino = new EnderecoModel();
    }

    private void setDestinoVisible (Context context) {

        imgOrigem.setVisibility(View.VISIBLE);
        imgTrajeto.setVisibility(View.VISIBLE);
        imgDestino.setVisibility(View.VISIBLE);
        edtDestino.setVisibility(View.VISIBLE);
        viewSeparator.setVisibility(View.VISIBLE);
        imgBuscaLinha.setVisibility(View.GONE);
        edtEndereco.setHint("Minha localização atual");
        txtOrigem.setVisibility(View.VISIBLE);
        txtDestino.setVisibility(View.VISIBLE);

    }

    /**
     * Resolves the origin and then the destination step by step: each step that lacks data queues
     * one lookup and returns, and that lookup's callback calls this again with buscarLocal false.
     * Only when both addresses have coordinates does it reach determinarRota.
     */
    protected void buscaRotas(boolean buscarLocal) {

        // origem
        String origem = edtEndereco.getText().toString();
        // The flag starts false so that a text lookup on the origin, whose result comes back
        // through postExecuteTask, is written to the origin field.
        setDestino = false;
        // An empty origin field means "use the current position".
        if (origem == null || origem.length() == 0) {

            // pega da localização atual
            enderecoOrigem = new EnderecoModel();
            // activity must already be set by setRotaListener, otherwise this call fails.
            EnderecoModel location = activity.getGpsUtil().getCoordenada();
            if (location != null && location.getCoordenada() != null) {
                origem = location.toStringShort();
                // When the GPS model has no short text, a reverse lookup runs only on the first
                // pass; the callback re-enters with buscarLocal false, so the lookup cannot repeat
                // endlessly.
                if (!Util.temValor(origem) && buscarLocal) {
                    final EnderecoModel coordenada = location;
                    fragment.getTaskService().addTask(new MapaLocalTask(new TaskHandler() {
                        @Override
                        public void postExecuteTask(Object result, int taskId) {
                            if (result != null && result instanceof EnderecoModel) {
                                EnderecoModel endereco = (EnderecoModel)result;
                                enderecoOrigem = endereco;
                                if (enderecoOrigem.getCoordenada() == null) {
                                    // If the lookup returned an address without coordinates, the
                                    // GPS coordinates are copied in so the route can still be
                                    // computed.
                                    enderecoOrigem.Latitude = coordenada.Latitude;
                                    enderecoOrigem.Longitude = coordenada.Longitude;
                                }
                                edtEndereco.setText(endereco.toStringShort());
                            } else {
                                if (enderecoOrigem.getCoordenada() == null) {
                                    enderecoOrigem.Latitude = coordenada.Latitude;
                                    enderecoOrigem.Longitude = coordenada.Longitude;
                                }
                            }
                            // Runs whether or not the lookup succeeded; with buscarLocal false, an
                            // origin field that is still empty falls through to the else branch
                            // and uses the GPS model directly.
                            buscaRotas(false);
                        }
                        @Override
                        public void publishProgress(Object obj, AbstractTask abstractTask) { }
                    }, coordenada.getCoordenada(), fragment.codigoLicenca));
                    return;
                } else {
                    // The GPS model already has text and coordinates, so it becomes the origin and
                    // its text is shown.
                    enderecoOrigem = location;
                    edtEndereco.setText(origem);
                }
            } else {
                // With no GPS fix, the search stops here and nothing is queued.
                activity.showLongToast("Não foi possível determinar sua localização atual.");
                return;
            }
        } else {

            //já foi definida uma origem
            if (!origem.equals(enderecoOrigem.toStringShort())) {
                // preenche com endereço do texto
                enderecoOrigem = new EnderecoModel();
                // Typed text that differs from the current origin's text starts a text search; its
                // result is handled by postExecuteTask case 10, which either selects the single
                // match through the listener or shows the list for the user to choose.
                enderecoOrigem.Logradouro = origem;
                setDestino = false;
                fragment.getTaskService().addTask(new MapaLocalTask(this, origem, true, fragment.codigoLicenca));
                return;
            } else if (enderecoOrigem.getCoordenada() == null) {
                // obtém coordenada do endereço
                fragment.getTaskService().addTask(new MapaLocalTask(new TaskHandler() {
                    @Override
                    public void postExecuteTask(Object result, int taskId) {
                        if (result != null && result instanceof EnderecoModel) {
                            // The lookup result replaces the origin; buscaRotas runs again only
                            // when coordinates were found, so a failed geocode cannot loop.
                            enderecoOrigem = (EnderecoModel)result;
                            edtEndereco.setText(enderecoOrigem.toStringShort());
                            if (enderecoOrigem.getCoordenada() != null) {
                                buscaRotas(false);
                            } else {
                                activity.showLongToast("Não foi possível determinar seu endereço.");
                            }
                        }
                    }
                    @Override
                    public void publishProgress(Object obj, AbstractTask abstractTask) { }
                }, enderecoOrigem, fragment.codigoLicenca));
                return;
            }
        }

        // destino
        String destino = edtDestino.getText().toString();
        // The restore path can leave this null, so an empty model is created before toStringShort
        // is called on it.
        if (enderecoDestino == null)
            enderecoDestino = new EnderecoModel();

        // An empty destination ends the method without a route request or a message.
        if (destino != null && destino.length() != 0) {
            //já foi definida um destino
            if (!destino.equals(enderecoDestino.toStringShort())) {
                // preenche com endereço do texto
                enderecoDestino = new EnderecoModel();
                enderecoDestino.Logradouro = destino;
                // Set before queuing the search, so that the result chosen through the listener
                // and setEndereco goes to the destination field.
                setDestino = true;
                fragment.getTaskService().addTask(new MapaLocalTask(this, destino, true, fragment.codigoLicenca));
                return;
            } else {
                setDestino = true;
                if (enderecoDestino.getCoordenada() == null) {
                    // obtem coordenada do endereço
                    fragment.getTaskService().addTask(new MapaLocalTask(new TaskHandler() {
                        @Override
                        public void postExecuteTask(Object result, int taskId) {
                            if (result != null && result instanceof EnderecoModel) {
                                enderecoDestino = (EnderecoModel) result;
                                // setDestino was set true just above, so setEndereco writes the
                                // destination field and hides the list; passing false keeps it
                                // from starting a second search alongside the one below.
                                setEndereco(enderecoDestino, false);
                                edtDestino.setText(enderecoDestino.toStringShort());
                                if (enderecoDestino.getCoordenada() != null) {
                                    buscaRotas(false);
                                } else {
                                    activity.showLongToast("Não foi possível determinar seu endereço.");
                                }
                            }
                        }

                        @Override
                        public void publishProgress(Object obj, AbstractTask abstractTask) {
                        }
                    }, enderecoDestino, fragment.codigoLicenca));
                    return;
                } else {
                    // determina rota
                    determinarRota();
                }
            }
        }

    }

    /**
     * Queues the route request only when both points have coordinates. The result arrives in
     * postExecuteTask under task id 29, the same id passed here.
     */
    public void determinarRota () {
        setDestino = false;
        LatLng coordOrigem = enderecoOrigem.getCoordenada();
        LatLng coordDestino = enderecoDestino.getCoordenada();
        if (coordOrigem != null && coordDestino != null) {
            fragment.getTaskService().addTask(new MapaLocalTask(this, 29, coordOrigem, coordDestino, fragment.codigoLicenca, fragment.google_key_direction));
        } else {
            activity.showLongToast("Não foi possível determinar a rota.");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a search; other actions return false so the
        // view's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            fragment.hideKeyboard(v);
            buscaRotas(true);
            return true;
        }
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState; the view's own state is unwrapped from
        // its "state" key.
        super.onRestoreInstanceState(((Bundle) state).getParcelable("state"));

        Gson gson = new Gson();
        // The addresses come from the file written at save time, not from the Bundle.
        HashMap<String, Object> argumentos = (HashMap<String, Object>) Util.readArgumentsFromFile("main/", STATE_FILE, HashMap.class, false);
        if (argumentos != null) {
            setDestino = (Boolean) argumentos.get("setDestino");
            endereco = gson.fromJson((String) argumentos.get("endereco"), EnderecoModel.class);
            // Gson writes a null model as the JSON text "null" and reads it back as null, so a
            // field saved as null is restored as null.
            enderecoOrigem = gson.fromJson((String) argumentos.get("enderecoOrigem"), EnderecoModel.class);
            enderecoDestino = gson.fromJson((String) argumentos.get("enderecoDestino"), EnderecoModel.class);
        }

        // Fields that are null leave the current text untouched.
        if (enderecoOrigem != null)
            edtEndereco.setText(enderecoOrigem.toStringShort());
        if (enderecoDestino != null)
            edtDestino.setText(enderecoDestino.toStringShort());

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The parent's state is wrapped in a Bundle, while the addresses and flag go to a file as
        // JSON strings; onRestoreInstanceState reads both parts back.
        Parcelable state = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("state", state);

        Gson gson = new Gson();
        HashMap<String, Object> argumentos = new HashMap<>(4);
        argumentos.put("setDestino", setDestino);
        argumentos.put("endereco", gson.toJson(endereco));
        argumentos.put("enderecoOrigem", gson.toJson(enderecoOrigem));
        argumentos.put("enderecoDestino", gson.toJson(enderecoDestino));
        Util.saveArgumentsToFile("main/", STATE_FILE, argumentos);

        return bundle;
    }

    /*
        Implementação do TaskHandler
     */

    @Override
    public void postExecuteTask(Object obj, int task) {
        // Task ids other than 10 and 29 are ignored.
        switch (task) {
            case 10:
                // resultado da busca de endereços
                if (obj instanceof List) {
                    List<EnderecoModel> enderecos = (List<EnderecoModel>)obj;
                    // For example, one match is selected immediately with no list shown, three
                    // matches fill the list and make it visible, and zero matches hide the list
                    // and show a toast.
                    if (enderecos.size() == 1) {
                        listener.onSelectEndereco(enderecos.get(0));
                    } else {
                        adapter.setEnderecos(enderecos);
                        if (enderecos.size() > 0) {
                            recycler.setVisibility(View.VISIBLE);
                        } else {
                            recycler.setVisibility(View.GONE);
                            fragment.showLongToast("Endereço não encontrado.");
                        }
                    }
                } else {
                    // A result that is not a list means the search failed, so any stale matches
                    // are cleared.
                    adapter.setEnderecos(null);
                    recycler.setVisibility(View.GONE);
                    fragment.showLongToast("Não foi possível buscar o endereço.");
                }
                break;
            case 29:
                // resultado do cálculo de rotas
                if (obj instanceof List) {
                    List<Rotas> listaRota = (List<Rotas>) obj;
                    // Only the first route is offered, as index 0, together with the whole list.
                    if (listaRota.size() > 0) {
                        if (listenerRota != null)
                            listenerRota.onRotasResult(listaRota, 0);
                    } else {
                        fragment.showLongToast("Não possível determinar a rota.");
                    }
                } else {
                    fragment.showLongToast("Não possível determinar a rota.");
                }
                break;
        }
    }

    @Override
    public void publishProgress(Object o, AbstractTask abstractTask) {

    }

    /*
        Funções públicas de uso do objeto
     */

    public void resetList() {
        // Clears only when the list is showing; a hidden list keeps its data.
        if (recycler.getVisibility() == View.VISIBLE) {
            recycler.setVisibility(View.GONE);
            adapter.setEnderecos(null);
        }
    }

    public void setEndereco(EnderecoModel endereco, boolean buscarRota) {
        this.endereco = endereco;
        // Chooses the field by the flag: the destination after a destination text search, and the
        // origin otherwise. A null address leaves the chosen model null and clears its text.
        if (setDestino) {
            enderecoDestino = new EnderecoModel();
            enderecoDestino = this.endereco;
            edtDestino.setText(endereco != null ? endereco.toStringShort() : "");
        } else {
            enderecoOrigem = new EnderecoModel();
            enderecoOrigem = this.endereco;
            edtEndereco.setText(endereco != null ? endereco.toStringShort() : "");
        }
        // Hides the match list because a choice has now been made.
        recycler.setVisibility(View.GONE);
        // With buscarRota true, the route search resumes without a GPS reverse lookup.
        if(buscarRota)
            buscaRotas(false);
    }

    /**
     * Puts an address found elsewhere into the origin field when origem is true, or into the
     * destination field otherwise, and fetches whatever it lacks. It does not start a route
     * search.
     */
    public void setEnderecoBusca(EnderecoModel endereco, final boolean origem) {

        final EditText txtEndereco = (origem ? edtEndereco : edtDestino);
        String endOriginal = null;
        if (endereco != null)
            endOriginal = endereco.toStringShort();

        String endTela = txtEndereco.getText().toString();

        // Updates only when something differs: a field showing "Rua A" for an address whose text
        // is also "Rua A" is left alone, while an empty field or a different text is replaced.
        if (!Util.temValor(endTela) || !Util.temValor(endOriginal) || !endTela.equals(endOriginal)) {

            if (origem)
                enderecoOrigem = endereco;
            else
                enderecoDestino = endereco;

            if (endereco != null) {
                LatLng coordOrigem = endereco.getCoordenada();
                String end = endereco.toStringShort();
                if (Util.temValor(end)) {
                    txtEndereco.setText(end);
                    if (coordOrigem == null) {
                        // An address with text but no coordinates is geocoded with the city and
                        // state constants appended to narrow the search.
                        end = end + ", ," + Constants.CIDADE + "," + Constants.UF;
                        fragment.getTaskService().addTask(new MapaLocalTask(new TaskHandler() {
                            @Override
                            public void postExecuteTask(Object result, int taskId) {
                                // A failed lookup leaves the model set above and the text already
                                // shown.
                                if (result != null && result instanceof EnderecoModel) {
                                    EnderecoModel endereco = (EnderecoModel) result;
                                    if (origem) {
                                        enderecoOrigem = endereco;
                                    } else {
                                        enderecoDestino = endereco;
                                    }
                                    txtEndereco.setText(endereco.toStringShort());
                                }
                            }
                            @Override
                            public void publishProgress(Object obj, AbstractTask abstractTask) { }
                        }, end, fragment.codigoLicenca));
                    }
                } else if (coordOrigem != null) {
                    // pega o endereço da coordenada
                    fragment.getTaskService().addTask(new MapaLocalTask(new TaskHandler() {
                        @Override
                        public void postExecuteTask(Object result, int taskId) {
                            if (result != null && result instanceof EnderecoModel) {
                                EnderecoModel endereco = (EnderecoModel) result;
                                if (origem) {
                                    enderecoOrigem = endereco;
                                } else {
                                    enderecoDestino = endereco;
                                }
                                txtEndereco.setText(endereco.toStringShort());
                            }
                        }
                        @Override
                        public void publishProgress(Object obj, AbstractTask abstractTask) { }
                    }, coordOrigem, fragment.codigoLicenca));
                }
            } else {
                // A null address clears the field and, through the assignment above, its model
                // too.
                txtEndereco.setText(null);
            }
        }
    }

    /**
     * Connects the bar to its fragment and the address selection listener. The adapter is reused
     * if setRotaListener already created it, and only its listener is swapped.
     */
    public void setSearchBar (MapaBaseFragment fragment, SearchEnderecoAdapter.SearchEnderecoListener listener) {
        this.fragment = fragment;
        this.listener = listener;
        if (adapter == null)
            adapter = new SearchEnderecoAdapter(listener);
        else
            adapter.listener = listener;
        // Reuses an existing task service by pointing it at the current activity rather than
        // creating a new one.
        if (taskService == null)
            taskService = new GeneralTaskService(fragment.activity);
        else
            taskService.setActivity(fragment.activity);
    }

    /**
     * Supplies the activity used for GPS and toasts, sets the route listener and attaches the
     * adapter to the list; it must run before any search.
     */
    public void setRotaListener(MapaBaseFragment fragment, SearchRotaListener listener) {
        this.fragment = fragment;
        // The fragment's activity must be a BaseActivity, or this cast fails.
        activity = (BaseActivity)fragment.getActivity();
        listenerRota = listener;
        // If setSearchBar has not run yet, this.listener is still null here; setSearchBar later
        // assigns it to the same adapter.
        if (adapter == null)
            adapter = new SearchEnderecoAdapter(this.listener);
        else
            adapter.listener = this.listener;
        // A vertical linear layout is used for the match list; a fixed size is declared because
        // adding or removing items does not change the list's own dimensions.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(layoutManager);
        recycler.setHasFixedSize(true);
        recycler.setAdapter(adapter);
    }
}
