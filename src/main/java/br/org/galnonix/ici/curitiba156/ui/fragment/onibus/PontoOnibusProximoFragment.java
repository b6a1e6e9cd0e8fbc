/*
 * Shows bus stops near a map point on a Google map and in a list panel, and lets the user pick one
 * to see its lines and a walking route to it. When the camera stops moving, a task fetches the
 * stops around the new centre. Its result, handled in postExecuteTask, fills the list adapter and
 * redraws the markers. Choosing a stop by marker or list item highlights it and switches the list
 * to that stop's lines. It also draws a dashed route from the current address, taken from a cache
 * on the address or from a route task whose answer is kept only if it is the latest. The stop list
 * and the selection are written to a JSON state file and read back when the fragment is recreated.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.onibus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.task.LinhaOnibusTask;
import br.org.galnonix.ici.curitiba156.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.curitiba156.model.onibus.PontoOnibus;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.PontoOnibusAdapter;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.MapaBaseFragment156;
import br.org.galnonix.ici.icilibrary.controller.client.google.Rota;
import br.org.galnonix.ici.icilibrary.controller.client.google.Rotas;
import br.org.galnonix.ici.icilibrary.controller.task.MapaLocalTask;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.PolyUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PontoOnibusProximoFragment extends MapaBaseFragment156
		implements PontoOnibusAdapter.PontoOnibusAdapterListener {
    public static final String TAG = "PONTO_ONIBUS_PROXIMOS";
	/**
	 * File name under "main/" shared by onSaveInstanceState, which writes it, and getFragmentArgs,
	 * which reads it back.
	 */
	private static final String STATE_FILE = "pontoonibusproximo.state";
	/**
	 * Expanded panel height in dp, converted with Util.dpToPx when the tab is tapped open.
	 */
	private static final int TAM_PAINEL_PONTOS = 250;
	/**
	 * Marker icons for a normal, a selected and a dimmed stop, created in setupMap.
	 */
	private BitmapDescriptor pinPonto, pinPontoSelecionado, pinPontoDesativado;
	/**
	 * Selected stop; null means the list shows nearby stops instead of one stop's lines. Its
	 * polyline field holds the route currently drawn.
	 */
	private PontoOnibus pontoOnibus;
	/**
	 * Stop for which the latest route was requested; postExecuteTask compares it with the
	 * selection to drop routes for a stop no longer selected.
	 */
	private PontoOnibus pontoRota;
	/**
	 * Route requests sent but not yet answered. For example, two quick selections raise it to 2;
	 * the first answer drops it to 1 and is ignored, and the second drops it to 0 and is drawn.
	 */
	private int rotasPendentes;
	private RecyclerView pontosProximosRecycler;
	private PontoOnibusAdapter pontoAdapter = null, linhaAdapter = null;
	private List<PontoOnibus> pontosOnibus;
	private View painelPontosProximos, voltarAba, favoritar, abaPontosProximos;
	private TextView nomeAba;
	private TouchScreenListener touchListener;

	/**
	 * A null point is ignored. The found stops come back through postExecuteTask under task id
	 * 2200.
	 */
	private synchronized void getPontosProximos(LatLng point) {
		if (point != null) {
            getTaskService().addTask(new LinhaOnibusTask(this, 2200, point));
		}
	}

    /**
     * The counter is raised before the task is queued so that the result handler can tell whether
     * a newer request is still outstanding.
     */
    private synchronized void getRotaPonto(LatLng origem, LatLng destino) {
        rotasPendentes++;
        getTaskService().addTask(new MapaLocalTask(this, 28, origem, destino,
                "YOUR_ROUTE_API_KEY",
                activity.getString(R.string.google_maps_key_direction)));
    }

	/**
	 * Nulling the reference after removal makes repeated calls harmless.
	 */
	private void limpaRotaMapa() {
		if (pontoOnibus != null && pontoOnibus.polyline != null) {
			pontoOnibus.polyline.remove();
			pontoOnibus.polyline = null;
		}
	}

	public static PontoOnibusProximoFragment newInstance() {
		PontoOnibusProximoFragment fragment = new PontoOnibusProximoFragment();
		fragment.setArguments();
		return fragment;
	}

    /**
     * Clears the map and adds a marker for each stop with coordinates, fitting the bounds to all
     * of them. The selected stop is matched by id, because a new or restored list holds different
     * objects. If no stop matches, the view returns to the nearby list; otherwise every other stop
     * is dimmed.
     */
    private void setPontoOnibusMapa(boolean CHANGE_CAMERA) {
        clearMap();
        if (pontosOnibus != null) {
            MarkerOptions marker;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng point;
            boolean pointFound = false;
            for (PontoOnibus p : pontosOnibus) {
                point = p.getCoordenada();
                if (point != null) {
                    if (pontoOnibus != null && p.id.equals(pontoOnibus.id)) {
                        marker = new MarkerOptions()
                                .position(point)
                                .icon(pinPontoSelecionado)
                                .zIndex(51.0F);
                        p.marker = map.addMarker(marker);
                        p.marker.setTag(p);
                        p.marker.setTitle(p.nome);
                        builder.include(point);
                        pointFound = true;
                        // Swaps the selection for the list's own instance so that its marker and
                        // route polyline belong to the object now shown.
                        pontoOnibus = p;
                        setRota(p);
                    } else {
                        marker = new MarkerOptions()
                                .position(point)
                                .icon(pinPonto)
                                .zIndex(50.0F);
                        p.marker = map.addMarker(marker);
                        p.marker.setTag(p);
                        builder.include(point);
                    }
                }
            }
            // LatLngBounds.Builder.build throws when no point was included, for example when no
            // stop has coordinates; the catch keeps that from ending the call.
            if (map != null && CHANGE_CAMERA) {
                try {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(),
                            Util.dpToPx(80));
                    map.moveCamera(cu);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!pointFound) {
                onSelectPontoOnibus(null);
            } else {
                for (PontoOnibus p : pontosOnibus) {
                    // stops without coordinates have no marker
                    if (!p.id.equals(pontoOnibus.id) && p.marker != null) {
                        p.marker.setIcon(pinPontoDesativado);
                    }
                }
            }
        }
    }

	/**
	 * pontoRota is set first so the route result can be matched. The origin is the current
	 * address. A route cached on the address for the stop's coordinates is drawn at once, and a
	 * missing address or coordinate draws nothing.
	 */
	private void setRota(PontoOnibus p) {
        pontoRota = p;
        EnderecoModel end = endereco;
        if (end != null) {
            LatLng latLng1 = end.getCoordenada();
            if (latLng1 != null) {
                LatLng latLng2 = p.getCoordenada();
                if (latLng2 != null) {
                    Rota rota = end.getRota(latLng2.latitude, latLng2.longitude);
                    if (rota == null) {
                        getRotaPonto(latLng1, latLng2);
                    } else {
                        setRotaPonto(rota.rotas);
                    }
                }
            }
        }
	}

	/**
	 * Always clears the old line, and with an empty list does nothing more. Otherwise it decodes
	 * only the first route's encoded overview polyline and draws it dashed, 10 px dash and 10 px
	 * gap.
	 */
	private void setRotaPonto(List<Rotas> allRotas) {
		limpaRotaMapa();
		if (allRotas != null) {
			if (allRotas.size() > 0) {
				Rotas rota = (Rotas) allRotas.get(0);
				List<LatLng> points = PolyUtil.decode(rota.overview_polyline.points);
				List<PatternItem> pattern = Arrays.asList(new Dash(10), new Gap(10));
				PolylineOptions line = new PolylineOptions()
						.width(10)
						.color(Util.getColor(R.color.sac_primary))
						.geodesic(true);
				line.pattern(pattern);
				for (int i = 0; i < points.size(); i++) {
					line.add(points.get(i));
				}
				// Stored on the selected stop so limpaRotaMapa can remove it later.
				this.pontoOnibus.polyline = map.addPolyline(line);

                EnderecoModel end = endereco;
                LatLng latLng = pontoOnibus.getCoordenada();
                if (latLng != null) {
                    // Caches the route on the address, keyed by the stop's latitude and longitude,
                    // so setRota reuses it without a new request.
                    Rota r = new Rota();
                    r.lat = latLng.latitude;
                    r.lng = latLng.longitude;
                    r.rotas = allRotas;
                    end.putRota(r);
                }
			}
		}
	}

	// 1: lines of the selected stop; any other value: list of nearby stops
	private void setTableViewMode(int viewMode) {
		// Mode 1 needs a selected stop, because it shows that stop's lines and name.
		switch (viewMode) {
			case 1:
				if (pontoOnibus != null) {
					limpaRotaMapa();
					pontosProximosRecycler.setAdapter(linhaAdapter);
					linhaAdapter.setDados(pontoOnibus.linhas);
					nomeAba.setText(pontoOnibus.nome);
					voltarAba.setVisibility(View.VISIBLE);
				} else {
					// Without a selection the lines view has nothing to show, so it falls back to
					// the nearby list.
					setTableViewMode(0);
				}
				break;
			default:
				limpaRotaMapa();
				// Leaving the lines view always drops the selection together with its route.
				pontoOnibus = null;
				pontosProximosRecycler.setAdapter(pontoAdapter);
				nomeAba.setText("Pontos de ônibus próximos");
				voltarAba.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Reads the state file only when the fragment is recreated. Each map value is a JSON string,
	 * and the TypeToken keeps the list's element type when it is decoded.
	 */
	@Override
	public Bundle getFragmentArgs(Bundle state) {
		Bundle bundle = super.getFragmentArgs(state);
		if (state != null) {
			Gson gson = new Gson();
			HashMap<String, String> params = (HashMap<String, String>) Util.readArgumentsFromFile("main/", STATE_FILE,
					HashMap.class, false);
			if (params != null) {
				pontosOnibus = gson.fromJson(params.get("pontosOnibus"), new TypeToken<List<PontoOnibus>>(){}.getType());
				pontoOnibus = gson.fromJson(params.get("pontoOnibus"), PontoOnibus.class);
			}
		}

		return bundle;
	}

	@Override
	protected void getLayoutField(View root) {
		painelPontosProximos = root.findViewById(R.id.painel_pontos_proximos);
		pontosProximosRecycler = root.findViewById(R.id.pontos_onibus_prox_list);
		abaPontosProximos = root.findViewById(R.id.aba_pontos_proximos);
		nomeAba = root.findViewById(R.id.nome_aba);
		voltarAba = root.findViewById(R.id.voltar_aba);
		favoritar = root.findViewById(R.id.favoritar);
		super.getLayoutField(root);
	}

    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * Nothing is loaded up front; stops are fetched whenever the map stops moving.
     */
    @Override
	protected void loadData() {}

	@Override
	public void onStop() {
		super.onStop();
		// onStop drops the task service with its pending routes, so none is awaited any more.
		rotasPendentes = 0;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.menu_destino:
				activity.popFragmentToTag("BASE_FRAGMENT_MENU");
				break;
			case R.id.voltar_aba:
				// Passing null deselects and returns the list to nearby stops.
				onSelectPontoOnibus(null);
				break;
			case R.id.aba_pontos_proximos:
				// The measured height decides the toggle: an open panel collapses to 0, and a
				// closed one opens to TAM_PAINEL_PONTOS dp.
				if (painelPontosProximos.getHeight() > 0) {
					painelPontosProximos.getLayoutParams().height = 0;
					painelPontosProximos.requestLayout();
				} else {
					painelPontosProximos.getLayoutParams().height = Util.dpToPx(TAM_PAINEL_PONTOS);
					painelPontosProximos.requestLayout();
				}
				break;
			case R.id.painel_rota:
				RotasOnibusFragment rotasOnibusFragment =
						RotasOnibusFragment.newInstance(this.endereco);
				activity.replaceFragment(rotasOnibusFragment, getBackTo());
				break;
			default:
				super.onClick(view);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	 Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_ponto_onibus_proximo, container,false);
		// The map child fragment is found in the inflated layout and gets its own saved bundle
		// under the "mapFragment" key.
		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		mapFragment.onCreate(savedInstanceState != null
				? savedInstanceState.getBundle("mapFragment") : null);

		return root;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		PontoOnibus p = (PontoOnibus) marker.getTag();
		if (p != null) {
			onSelectPontoOnibus(p);
		}
		// Returning true consumes the click, so the map does not run its default centring and info
		// window. Markers without a stop tag are ignored but still consumed.
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Gson gson = new Gson();
		// The list and the selection are stored as JSON strings in a file, which getFragmentArgs
		// reads back.
		HashMap<String, String> params = new HashMap<>(4);
		params.put("pontosOnibus", gson.toJson(this.pontosOnibus));
		params.put("pontoOnibus", gson.toJson(this.pontoOnibus));
		Util.saveArgumentsToFile("main/", STATE_FILE, params);
	}

	@Override
	public void onSelectLinhaOnibus(LinhaOnibus l) {
		// Requires a selected stop, which is the case in lines mode. The chosen line's direction
		// and sequence are copied onto it before it is passed to the itinerary screen.
		pontoOnibus.sentido = l.sentido;
		pontoOnibus.sequencia = l.sequencia;
		pontoOnibus.pontoId = pontoOnibus.id;
		ItinerarioOnibusFragment itinerarioOnibusFragment = ItinerarioOnibusFragment.newInstance(
				this.endereco, l, pontoOnibus, R.id.menu_destino);
		activity.replaceFragment(itinerarioOnibusFragment);
	}

	@Override
	public synchronized void onSelectPontoOnibus(PontoOnibus p) {
		if (p != null) {
			if (pontoOnibus != null && pontoOnibus.id.equals(p.id)) {
				// setTableViewMode(0) already clears the route and the selection; the icons are
				// then reset to normal.
				setTableViewMode(0);
				pontoOnibus = null;
				for (PontoOnibus ponto : pontosOnibus) {
					if (ponto.marker != null) {
						ponto.marker.setIcon(pinPonto);
						ponto.marker.setZIndex(50.0F);
					}
				}
			} else {
				for (PontoOnibus ponto : pontosOnibus) {
					if (p.id.equals(ponto.id)) {
						if (ponto.marker != null) {
							ponto.marker.setIcon(pinPontoSelecionado);
							ponto.marker.setZIndex(51.0F);
							ponto.marker.setTitle(p.nome);
							ponto.marker.showInfoWindow();
						}
					} else {
						if (ponto.marker != null) {
							ponto.marker.setIcon(pinPontoDesativado);
							ponto.marker.setZIndex(50.0F);
						}
					}
				}
				// The old stop's route must be removed before the selection changes, because
				// limpaRotaMapa works on pontoOnibus.
				limpaRotaMapa();
				pontoOnibus = p;
				// Must follow the assignment, or mode 1 would find no selection and fall back to
				// the list.
				setTableViewMode(1);
				setRota(p);
			}
		} else {
			setTableViewMode(0);
			for (PontoOnibus ponto : pontosOnibus) {
				if (ponto.marker != null) {
					ponto.marker.setIcon(pinPonto);
					ponto.marker.setZIndex(50.0F);
				}
			}
		}
	}

	@Override
	public void onStopMovingMap(LatLng point) {
		// Every camera stop starts a new fetch for the new centre.
		getPontosProximos(point);
	}

	@Override
	public void postExecuteTask(Object result, int task) {
		switch (task) {
			case 28:
                // The floor at 0 keeps an answer that arrives after onStop's reset from making the
                // count negative.
                rotasPendentes = Math.max(0, rotasPendentes - 1);
                // Only the answer to the latest request, for the stop still selected, is used.
                if (rotasPendentes > 0 || pontoOnibus == null || pontoRota == null
                        || !pontoRota.id.equals(pontoOnibus.id)) {
                    break;
                }
                if (result != null && result instanceof List) {
                    setRotaPonto((List) result);
                } else if (result != null && result instanceof String) {
                    showLongToast((String) result);
                } else {
                    showLongToast("Não foi possível listar o trajeto.");
                }
                break;
			case 2200:
				// A list replaces the stops; a String is shown as the error message; anything else
				// gets a generic message.
				if (result != null && result instanceof List) {
					pontosOnibus = (List<PontoOnibus>) result;
					pontoAdapter.setDados(pontosOnibus);
					// Markers are redrawn without moving the camera, so the user's pan is kept,
					// and a selected stop stays selected if its id is still in the new list.
					setPontoOnibusMapa(false);
				} else if (result != null && result instanceof String) {
                    showLongToast((String) result);
                } else {
                    showLongToast("Não foi possível listar os pontos próximos.");
                }
				break;
			default:
				super.postExecuteTask(result, task);
		}
	}

	@Override
	public void setFragmentArguments(Bundle state) {}

	@Override
	protected void setLayoutView(View view, Bundle savedInstanceState) {
		super.setLayoutView(view, savedInstanceState);
		setTitle("Ônibus");
		actionBar.findViewById(R.id.extra_bar).setVisibility(View.VISIBLE);
		setBottomBarOnibus(view, R.id.menu_destino);
		showRotaButton();
		// The adapters are created once and kept when the view is rebuilt; the list starts in
		// nearby-stops mode.
		if (pontoAdapter == null) {
			pontoAdapter = new PontoOnibusAdapter(this, PontoOnibusAdapter.MODO_PONTO_ONIBUS);
		}
		if (linhaAdapter == null) {
			linhaAdapter = new PontoOnibusAdapter(this, PontoOnibusAdapter.MODO_LINHA_ONIBUS);
		}
		pontosProximosRecycler.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		pontosProximosRecycler.setLayoutManager(layoutManager);
		pontosProximosRecycler.setAdapter(pontoAdapter);

		// The listener is given the panel, its tab and the address search view.
		touchListener = new TouchScreenListener(painelPontosProximos, abaPontosProximos,
				view.findViewById(R.id.search_endereco));
		touchListener.setView();
	}

	@Override
	protected void setViewEvent(View view, Bundle savedInstanceState) {
		super.setViewEvent(view, savedInstanceState);
		voltarAba.setOnClickListener(this);
		favoritar.setOnClickListener(this);
	}

	@Override
	protected void setupMap() {
		// The icons are created before super.setupMap runs.
		pinPonto = BitmapDescriptorFactory.
				fromResource(R.drawable.icn_ponto_onibus_normal_mapa);
		pinPontoSelecionado = BitmapDescriptorFactory.
				fromResource(R.drawable.icn_ponto_onibus_ativado);
		pinPontoDesativado = BitmapDescriptorFactory.
				fromResource(R.drawable.icn_ponto_onibus_desativado);
		super.setupMap();
	}

	@Override
	protected void startMap(boolean CHANGE_CAMERA) {
		// With a restored list, the camera is fitted to its markers instead of the base's default.
		if (pontosOnibus != null) {
			super.startMap(false);
			pontoAdapter.setDados(pontosOnibus);
			setPontoOnibusMapa(true);
			if (this.pontoOnibus != null) {
				PontoOnibus p = this.pontoOnibus;
				// The selection is cleared first so that onSelectPontoOnibus treats the saved stop
				// as a new choice and does not deselect it as a repeated tap.
				this.pontoOnibus = null;
				onSelectPontoOnibus(p);
			}
		} else {
			super.startMap(true);
		}
	}

}
