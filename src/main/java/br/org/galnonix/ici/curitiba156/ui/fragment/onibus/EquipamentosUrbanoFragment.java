/*
 * Shows service locations on a map and lets the user pick one to see its details. Three call codes
 * drive it, and each goes out through a MapaTask and returns in postExecuteTask. Code 1920 loads
 * items near the point where the camera stops, code 1921 runs a text search, and code 1955 loads
 * one item's details after a marker tap. Each list result rebuilds the theme chips
 * (CarregaFiltroTemas) and then the markers (setPontos). The moveMapa flag decides whether a
 * camera stop may replace the current list. The list, open item, query and firstZoom are written
 * to a file on save and read back in getFragmentArgs, and startMap then redraws from them.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.onibus;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.response.EquipamentosUrbanosResponse;
import br.org.galnonix.ici.curitiba156.controller.task.MapaTask;
import br.org.galnonix.ici.curitiba156.controller.util.Util156;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.MapaBaseFragment156;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The TextWatcher callbacks do nothing; a search starts only from the keyboard's search action in
 * onEditorAction.
 */
public class EquipamentosUrbanoFragment extends MapaBaseFragment156 implements TextWatcher, TextView.OnEditorActionListener {

	public static final String TAG = "EQUIPAMENTOS_URBANOS";

	/**
	 * Name of the file under "main/" that holds the saved state between onSaveInstanceState and
	 * getFragmentArgs.
	 */
	private static final String STATE_FILE = "equipamanentourbano.state";

	/**
	 * Last text query. When Util.temValor(filtro) holds, the results are treated as a search: the
	 * theme bar is shown and setPontos draws no radius circle.
	 */
	private String filtro;
	/**
	 * While true, every camera stop reloads nearby items. It is false while the theme bar is open
	 * or a search is pending, so camera fits to the results don't replace them.
	 */
	private boolean moveMapa = true;
	/**
	 * When true, the next setPontos fits the camera to every marker and then clears this flag.
	 * Dropping a search sets it true again.
	 */
	private boolean firstZoom = true;

	private CardView viewDetalhes;
	private LinearLayout searchView;
	private EditText filtroView;
	private LinearLayout scrollHorizontal;
	private HorizontalScrollView hsv;

	/**
	 * One entry per distinct tema string, sorted ignoring case; each entry is also the tag of its
	 * chip view.
	 */
	private ArrayList<EquipamentosUrbanosResponse> filtroTemas;

	/**
	 * Current items; set to null when a list request fails, which leaves the map empty.
	 */
	private List<EquipamentosUrbanosResponse> listaEquipamentosUrbanos = new ArrayList<>();
	/**
	 * Chips toggled on; empty means no theme filter, so every marker shows.
	 */
	private List<EquipamentosUrbanosResponse> listaSelecionados = new ArrayList<>();
	/**
	 * Item whose details card is open, or null when the card is closed.
	 */
	private EquipamentosUrbanosResponse equipamento;

	// Icones
	private BitmapDescriptor pinDesativado;
	/**
	 * Both pins are overwritten per item inside loops, so they only hold the icons of the last
	 * item handled.
	 */
	private BitmapDescriptor pinSelecionado;

	public static EquipamentosUrbanoFragment newInstance() {
		EquipamentosUrbanoFragment fragment = new EquipamentosUrbanoFragment();
		fragment.filtro = "";
		fragment.moveMapa = true;
		fragment.firstZoom = true;
		fragment.setArguments();
		return fragment;
	}

	@Override
	protected void getLayoutField(View view) {
		super.getLayoutField(view);
		viewDetalhes = (CardView) view.findViewById(R.id.detalhes_equipamento);
		searchView = (LinearLayout) view.findViewById(R.id.search_equipamento);
		// The search field is looked up inside searchView, so the equipamentos_buscar view must
		// sit inside search_equipamento.
		filtroView = (EditText) searchView.findViewById(R.id.equipamentos_buscar);
		scrollHorizontal = (LinearLayout) view.findViewById(R.id.scroll_tema);
		hsv = (HorizontalScrollView) view.findViewById(R.id.scroll_tema_horizontal);
	}

	@Override
	public void setFragmentArguments(Bundle args) {

	}

	@Override
	public String getTAG() {
		return TAG;
	}

	@Override
	protected void setLayoutView(View view, Bundle savedInstanceState) {
		super.setLayoutView(view, savedInstanceState);
		setTitle("Locais de Atendimento");
		actionBar.findViewById(R.id.extra_bar).setVisibility(View.VISIBLE);
		((ImageView) actionBar.findViewById(R.id.icone_voltar)).setImageResource(R.drawable.icn_menu);
		// Puts a restored query back into the field; getFragmentArgs may have set filtro before
		// this runs.
		filtroView.setText(filtro);
	}

	@Override
	public void setArguments(Bundle state) {
		super.setArguments(state);
	}

	@Override
	public Bundle getFragmentArgs(Bundle state) {
		Bundle args = super.getFragmentArgs(state);

		// Restores only when a saved state bundle exists. The list and item were stored as JSON
		// strings, so each is parsed back with its own type, and the TypeToken keeps the list's
		// element type.
		if (state != null) {
			Gson gson = new Gson();
			HashMap<String, Object> map = (HashMap<String, Object>) Util.readArgumentsFromFile("main/", STATE_FILE, HashMap.class, false);
			if (map != null) {
				listaEquipamentosUrbanos = gson.fromJson((String) map.get("listaEquipamentosUrbanos"), new TypeToken<List<EquipamentosUrbanosResponse>>() {}.getType());
				equipamento = gson.fromJson((String)map.get("equipamento"), EquipamentosUrbanosResponse.class);
				filtro = (String) map.get("filtro");
				firstZoom = (Boolean) map.get("firstZoom");
			}
		}

		return args;
	}

	@Override
	protected synchronized void startMap(boolean vaiPontoUsuario) {
		moveMapa = true;
		// With a restored, non-empty list, the base start runs with false and the saved markers,
		// chips, query bar and open card are redrawn. With no list, the base runs with true and
		// the markers wait for a task result.
		if (listaEquipamentosUrbanos != null && listaEquipamentosUrbanos.size() > 0) {
			super.startMap(false);
			CarregaFiltroTemas();
			setPontos(firstZoom);
			if (Util.temValor(filtro))
				showFiltroTemas(true);


			// Recolors the pins first, so the restored item's marker reference is copied before
			// the card is filled.
			if (equipamento != null){
				onSelectEquipamento(equipamento);
				CarregarDetalhes(equipamento);
			}
		} else
			super.startMap(true);
	}

	@Override
	public void onStopMovingMap(LatLng point) {
		// Skips the reload while the theme bar or a search owns the list.
		if (moveMapa)
			getEquipamentosProximos(point);
	}

	private synchronized void getEquipamentosProximos(LatLng point) {
		// A null point sends no request; the result comes back in postExecuteTask under 1920.
		if (point != null)
			// 1920: equipamentos proximos
			getTaskService().addTask(new MapaTask(this, 1920, point));
	}

	@Override
	protected void setViewEvent(View view, Bundle savedInstanceState) {
		super.setViewEvent(view, savedInstanceState);
		view.findViewById(R.id.clear_linha).setOnClickListener(this);
		view.findViewById(R.id.info_btn_fechar).setOnClickListener(this);
		view.findViewById(R.id.filtro_btn_temas).setOnClickListener(this);

		viewDetalhes.findViewById(R.id.info_txt_endereco).setOnClickListener(this);
		viewDetalhes.findViewById(R.id.info_txt_contato).setOnClickListener(this);

		filtroView.setOnEditorActionListener(this);

		view.findViewById(R.id.my_location).setOnClickListener(this);
	}

	@Override
	protected void setupMap() {
		super.setupMap();
		map.setOnMarkerClickListener(this);
		// Set after super.setupMap, so this zoom replaces the base value.
		this.zoom = 13.9f;
	}

	@Override
	public synchronized void onClick(View view) {
		switch (view.getId()) {
			// The bar's visibility tells whether it is open. Opening it restores all pins and
			// shows the chips. Closing it also drops any query and reloads items near the endereco
			// coordinate.
			case R.id.filtro_btn_temas:
				if(hsv.getVisibility() == View.GONE){
					closeDetalhe(true);
					hideKeyboard(null);
					showFiltroTemas(true);
				}else{
					closeDetalhe(false);
					showFiltroTemas(false);
					getEquipamentosProximos(endereco.getCoordenada());
				}
				break;
			case R.id.clear_linha:
				filtroView.setText("");
				// Only an active search is dropped. Setting firstZoom makes the next nearby result
				// fit the camera to all its markers.
				if(Util.temValor(filtro)){
					showFiltroTemas(false);
					firstZoom = true;
					getEquipamentosProximos(endereco.getCoordenada());
				}
				break;
			case R.id.info_btn_fechar:
				closeDetalhe(true);
				break;
			case R.id.info_txt_endereco:
				// Opens a route from the base endereco coordinate to the open item, and only when
				// that item has a coordinate.
				if (equipamento != null) {
					LatLng latLng = equipamento.getCoordenada();
					if (equipamento.getCoordenada() != null) {
						callExternalMap(endereco.getCoordenada(), latLng);
					}
				}
				break;
			case R.id.info_txt_contato:
				// The number is read back from the card text, which CarregarDetalhes set from
				// telefone.
				String number = ((TextView) viewDetalhes.findViewById(R.id.info_txt_contato)).getText().toString();
				// ACTION_CALL needs CALL_PHONE. Without that grant the method only shows a message
				// and does not ask for the permission.
				if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + number));
					// A null result means no installed app handles the tel: intent.
					if (intent.resolveActivity(getContext().getPackageManager()) != null) {
						startActivity(intent);
					} else {
						Toast.makeText(getContext(), "Não foi possível carregar", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getContext(), "Necessário liberar a permissão de chamada", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				super.onClick(view);
				break;
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return clickMarker(marker);
	}

	/**
	 * Redraws every marker from the list. Each marker's tag is its item, so clickMarker can read
	 * it back. Items with a null coordinate get no marker in this pass.
	 */
	private void setPontos(boolean fitAll) {

		clearMap();
		// Blank instance used only to call the icon lookup methods.
		EquipamentosUrbanosResponse icone = new EquipamentosUrbanosResponse();
		if (listaEquipamentosUrbanos != null) {
			LatLngBounds.Builder bounds = new LatLngBounds.Builder();
			for (EquipamentosUrbanosResponse equipamento : listaEquipamentosUrbanos) {

				pinSelecionado = icone.getIconePin(equipamento.temaId, equipamento.descricao);
				pinDesativado = icone.getIconeDesativado(equipamento.temaId, equipamento.descricao);

				LatLng coordenada = equipamento.getCoordenada();
				if (coordenada != null) {
					MarkerOptions options = new MarkerOptions()
							.position(coordenada)
							.icon(pinSelecionado)
							.zIndex(51);
					// New markers get z-index 51; selection and filter methods later set 50.
					equipamento.marker = map.addMarker(options);
					equipamento.marker.setTag(equipamento);
					if (fitAll)
						bounds.include(coordenada);
				}
			}
			if (map != null) {
				try {
					// Only an initial fit or a search result moves the camera here; later nearby
					// loads keep it. If no coordinate was included, bounds.build() throws, the
					// catch skips the rest, and no circle is drawn either.
					if (fitAll) {
						firstZoom = false;
						moveMap(CameraUpdateFactory.newLatLngBounds(bounds.build(), Util.dpToPx(80)), false);
					}
					// Without a search, a 1600 m circle is drawn around the camera target, the
					// same point used for the nearby request.
					if(!Util.temValor(filtro)){
						LatLng latLng = map.getCameraPosition().target;
						CircleOptions circleOptions = new CircleOptions()
								.center(latLng)
								.fillColor(Util.getColor(R.color.sac_raio_branco))
								.radius(1600)    // In meters
								.strokeWidth(Util.dpToPx(1))
								.strokeColor(Util.getColor(R.color.sac_delimitador));
						map.addCircle(circleOptions);
					}

				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Returning true consumes the tap, so the map's own marker handling does not run, which is why
	 * the info window is opened by hand here.
	 */
	private boolean clickMarker(Marker marker) {
		if (marker != null) {
			marker.showInfoWindow();
			EquipamentosUrbanosResponse info = (EquipamentosUrbanosResponse) marker.getTag();
			// Details are requested only when no item is open or a different id was tapped;
			// tapping the open item's marker again sends nothing.
			if(equipamento == null || (equipamento != null && equipamento.id != info.id)){
				// Hides the card and restores every normal pin before the 1955 request returns.
				closeDetalhe(true);
				// 1955: detalhe do equipamento
				getTaskService().addTask(new MapaTask(this, 1955, info.id, Curitiba156.SOLICITANTE.Codigo, false));
			}
		}
		return true;
	}

	/**
	 * funcionamento and telefone must be non-null, since length() is called on both; an empty
	 * value hides its row instead.
	 */
	private void CarregarDetalhes(EquipamentosUrbanosResponse info){
		equipamento = info;
		viewDetalhes.setVisibility(View.VISIBLE);
		((ImageView) viewDetalhes.findViewById(R.id.info_icone)).setImageResource(info.getIconeTema(info.temaId));
		((TextView) viewDetalhes.findViewById(R.id.info_txt_tema)).setText(info.tema);
		((TextView) viewDetalhes.findViewById(R.id.info_txt_titulo)).setText(info.nome);

		// For example, logradouro "Rua A", numero 10 and bairro "Centro" give "Rua A, 10 -
		// Centro". Underlined because tapping it opens the route.
		SpannableString end = new SpannableString(info.logradouro + ", " + info.numero + " - " + info.bairro);
		end.setSpan(new UnderlineSpan(), 0, end.length(), 0);
		((TextView) viewDetalhes.findViewById(R.id.info_txt_endereco)).setText(end);

		if (info.funcionamento.length() > 0) {
			viewDetalhes.findViewById(R.id.info_horario).setVisibility(View.VISIBLE);
			((TextView) viewDetalhes.findViewById(R.id.info_txt_horario)).setText(info.funcionamento);
			((ImageView) viewDetalhes.findViewById(R.id.info_icone_horario)).setImageResource(R.drawable.icn_horario);
		} else {
			viewDetalhes.findViewById(R.id.info_horario).setVisibility(View.GONE);
		}

		if (info.telefone.length() > 0) {
			viewDetalhes.findViewById(R.id.info_contato).setVisibility(View.VISIBLE);
			SpannableString str = new SpannableString(info.telefone);
			str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
			((TextView) viewDetalhes.findViewById(R.id.info_txt_contato)).setText(str);
			((ImageView) viewDetalhes.findViewById(R.id.info_icone_contato)).setImageResource(R.drawable.icn_telefone);
		} else {
			viewDetalhes.findViewById(R.id.info_contato).setVisibility(View.GONE);
		}

		((TextView) viewDetalhes.findViewById(R.id.info_txt_descricao)).setText(info.observacao);
	}

	/**
	 * Passing false also clears filtro and the field, so hiding the bar always ends a search.
	 */
	private void showFiltroTemas(boolean show) {
		if (show){
			moveMapa = false;
			listaSelecionados.clear();
			hsv.setVisibility(View.VISIBLE);
		} else {
			moveMapa = true;
			filtro = "";
			filtroView.setText("");
			hideKeyboard(null);
			hsv.setVisibility(View.GONE);
		}

	}

	/**
	 * Rebuilds the chips from the current list. It also hides the bar and empties the selection,
	 * so any earlier filter is gone.
	 */
	private void CarregaFiltroTemas() {
		filtroTemas = new ArrayList<>();
		listaSelecionados.clear();
		hsv.setVisibility(View.GONE);

		scrollHorizontal.removeAllViews();

		if (listaEquipamentosUrbanos != null) {
			LayoutInflater inflater = getLayoutInflater();
			for (EquipamentosUrbanosResponse item : listaEquipamentosUrbanos) {
				boolean achou = false;
				// Deduplication is case-sensitive and keeps the first item of each tema, so that
				// item's temaId picks the chip icon. Temas "Saúde", "escola", "Saúde" give two
				// chips, ordered "escola", "Saúde".
				for (EquipamentosUrbanosResponse tema : filtroTemas) {
					if (tema.tema.equals(item.tema)) {
						achou = true;
						break;
					}
				}
				if (!achou)
					filtroTemas.add(item);
			}

			// ORDERNAR
			Collections.sort(filtroTemas, new Comparator<EquipamentosUrbanosResponse>() {
				@Override
				public int compare(EquipamentosUrbanosResponse equipamentosUrbanosResponse, EquipamentosUrbanosResponse t1) {
					return equipamentosUrbanosResponse.tema.compareToIgnoreCase(t1.tema);
				}
			});

			for (EquipamentosUrbanosResponse tema : filtroTemas) {
				View v = null;
				v = inflater.inflate(R.layout.fragment_equipamentos_card_temas_item, scrollHorizontal, false);
				v.setTag(tema);
				((ImageView) v.findViewById(R.id.tema_icone)).setImageResource(tema.getIconeTema(tema.temaId));
				((TextView) v.findViewById(R.id.tema_txt_nome)).setText(tema.tema);

				View cardView = v.findViewById(R.id.tema_card);
				cardView.setSelected(true);
				scrollHorizontal.addView(v);

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Toggles the tapped chip's tema in listaSelecionados, then repaints every
						// chip and applies the filter.
						view.getTag();
						EquipamentosUrbanosResponse tema =  (EquipamentosUrbanosResponse)view.getTag();

						// filtroTemas holds one entry per tema, so this matches only the tapped
						// chip and toggles it once.
						for(EquipamentosUrbanosResponse item : filtroTemas){
							if(tema.tema.equals(item.tema)){
								View cardView = view.findViewById(R.id.tema_card);
								cardView.setBackgroundColor(Util.getColor(R.color.sac_primary));

								if(listaSelecionados.contains(tema))
									listaSelecionados.remove(tema);
								else
									listaSelecionados.add(tema);
							}
						}
						// With a selection, chosen chips are primary and the rest grey; with none,
						// all are primary to show that everything is visible.
						if(listaSelecionados.size() > 0){
							for (int i = 0; i < scrollHorizontal.getChildCount(); i++) {
								View tag = scrollHorizontal.getChildAt(i);
								EquipamentosUrbanosResponse data =  (EquipamentosUrbanosResponse) tag.getTag();
								View cardView = tag.findViewById(R.id.tema_card);
								if(listaSelecionados.contains(data))
									cardView.setBackgroundColor(Util.getColor(R.color.sac_primary));
								else
									cardView.setBackgroundColor(Util.getColor(R.color.sac_hint));
							}
						}else{
							for (int i = 0; i < scrollHorizontal.getChildCount(); i++) {
								View tag = scrollHorizontal.getChildAt(i);
								View cardView = tag.findViewById(R.id.tema_card);
								cardView.setBackgroundColor(Util.getColor(R.color.sac_primary));
							}
						}
						onSelectTema(listaSelecionados);
					}
				});
			}
		}
	}

	/**
	 * Shows only markers whose tema is in the list, or all markers when it is empty, and fits the
	 * camera to them. If no shown marker exists, bounds.build() throws and the camera stays where
	 * it is.
	 */
	private void onSelectTema(List<EquipamentosUrbanosResponse> lista) {
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		if (lista.size() > 0) {
			// Each marker is hidden first and shown again only if its tema matches a selected one,
			// so its position joins the bounds only then.
			for (EquipamentosUrbanosResponse equipamento : listaEquipamentosUrbanos) {
				if (equipamento.marker != null)
					equipamento.marker.setVisible(false);
				for (EquipamentosUrbanosResponse item : lista) {
					if (item.tema.equals(equipamento.tema)) {
						if (equipamento.marker != null) {
							equipamento.marker.setVisible(true);
							equipamento.marker.setZIndex(50.0f);
							bounds.include(equipamento.marker.getPosition());
						}
					}
				}
			}
		} else {
			for (EquipamentosUrbanosResponse equipamento : listaEquipamentosUrbanos) {
				if(equipamento.marker != null){
					equipamento.marker.setVisible(false);
					equipamento.marker.setVisible(true);
					equipamento.marker.setZIndex(50.0f);
					bounds.include(equipamento.marker.getPosition());
				}
			}
		}
		try {
			// 50 dp padding; the IllegalStateException from an empty bounds is caught so nothing
			// moves.
			moveMap(CameraUpdateFactory.newLatLngBounds(bounds.build(), Util.dpToPx(50)), false);
		} catch (IllegalStateException e) {}
	}

	/**
	 * Items are matched by id: the match gets its normal pin and every other item the deactivated
	 * pin. The marker reference is copied so an item from the details call or from saved state
	 * points at the marker drawn for the list.
	 */
	private void onSelectEquipamento(EquipamentosUrbanosResponse equipamento) {
		if(equipamento != null){
			if(listaEquipamentosUrbanos != null){
				for (EquipamentosUrbanosResponse data : listaEquipamentosUrbanos) {
					if (data.id == equipamento.id) {
						pinSelecionado = data.getIconePin(data.temaId, data.descricao);
						if (data.marker != null) {
							data.marker.setIcon(pinSelecionado);
							data.marker.setZIndex(50.0f);
							equipamento.marker = data.marker;
						}
					} else {
						pinDesativado = data.getIconeDesativado(data.temaId, data.descricao);
						if (data.marker != null) {
							data.marker.setIcon(pinDesativado);
							data.marker.setZIndex(50.0f);
						}
					}
				}
			}
		}
	}

	/**
	 * Restores the normal pin on every marker; closeDetalhe calls it when an open item is closed
	 * with selectAll.
	 */
	private void onSelecionaPin() {
		for (EquipamentosUrbanosResponse item : listaEquipamentosUrbanos) {
			pinSelecionado = item.getIconePin(item.temaId, item.descricao);
			if (item.marker != null) {
				item.marker.setIcon(pinSelecionado);
				item.marker.setZIndex(50.0f);
			}
		}
	}

	@Override
	protected void loadData() {

	}

	private void callExternalMap(LatLng home, LatLng target) {
		// For example, home (-25.4, -49.2) gives "saddr=-25.4,-49.2". The component names the Maps
		// app directly, so startActivity throws when it is absent and the catch shows a message.
		String mapa = "http://maps.google.com/maps?saddr=" + home.latitude + "," + home.longitude + "&daddr=" + target.latitude + "," + target.longitude;
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mapa));
			i.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
			startActivity(i);
		} catch (Exception e){
			Toast.makeText(getContext(), "Verifique se o Google Maps está instalado em seu dispositivo", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Gson gson = new Gson();
		HashMap<String, Object> map = new HashMap<>(6);
		map.put("listaEquipamentosUrbanos", gson.toJson(listaEquipamentosUrbanos));
		map.put("equipamento", gson.toJson(equipamento));
		map.put("filtro", filtro);
		map.put("firstZoom", firstZoom);
		Util.saveArgumentsToFile("main/", STATE_FILE, map);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_equipamentos_urbanos, container, false);

		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		// The child map fragment gets the nested "mapFragment" bundle, or null on a fresh start.
		mapFragment.onCreate(savedInstanceState != null ? savedInstanceState.getBundle("mapFragment") : null);

		searchAddress = false;

		return root;
	}

	/**
	 * With selectAll false, marker icons stay as they are. Callers pass false when the markers are
	 * about to be redrawn or an error is reported.
	 */
	private void closeDetalhe(boolean selectAll){
		viewDetalhes.setVisibility(View.GONE);
		if(equipamento != null) {
			equipamento = null;
			if(selectAll)
				onSelecionaPin();
		}
	}

	@Override
	public void postExecuteTask(Object resultado, int chamada) {
		// Dispatches on the same call codes given to MapaTask.
		switch (chamada) {
			case 1920: { // equipamentos proximos
				closeDetalhe(false);
				// A list result is stored; a String result carries the server's message.
				if (resultado instanceof List)
					listaEquipamentosUrbanos = (List<EquipamentosUrbanosResponse>) resultado;
				else if (resultado != null && resultado instanceof String) {
					// A null list makes CarregaFiltroTemas build no chips and setPontos only clear
					// the map.
					listaEquipamentosUrbanos = null;
					showLongToast((String)resultado);
				}else{
					listaEquipamentosUrbanos = null;
					showLongToast("Não foi possível listar os equipamentos próximos.");
				}
				CarregaFiltroTemas();
				setPontos(firstZoom);
				break;
			}
			case 1921:{ // pesquisa por texto
				closeDetalhe(false);
				if (resultado instanceof List) {
					listaEquipamentosUrbanos = (List<EquipamentosUrbanosResponse>) resultado;
					// An empty search result still rebuilds the map, just with a message shown.
					if (listaEquipamentosUrbanos.isEmpty())
						showLongToast("Não foi possível listar os equipamentos próximos.");
				}
				else if (resultado != null && resultado instanceof String) {
					listaEquipamentosUrbanos = null;
					showLongToast((String)resultado);
				}else{
					listaEquipamentosUrbanos = null;
					showLongToast("Não foi possível listar os equipamentos próximos.");
				}

				// Order matters: CarregaFiltroTemas hides the bar and showFiltroTemas shows it
				// again, with moveMapa false. The camera fit in setPontos(true) then cannot
				// trigger a nearby reload.
				CarregaFiltroTemas();
				showFiltroTemas(true);
				setPontos(true);
				break;
			}case 1955: { // detalhe do equipamento
				// Pins are recolored before the card is filled, so the returned item picks up its
				// marker from the list.
				if (resultado != null && resultado instanceof EquipamentosUrbanosResponse){
					equipamento = (EquipamentosUrbanosResponse)resultado;
					onSelectEquipamento(equipamento);
					CarregarDetalhes(equipamento);
				}else if (resultado instanceof String){
					closeDetalhe(false);
					showLongToast((String) resultado);
				}else{
					closeDetalhe(false);
					showLongToast("Não foi carregar os detalhes do item selecionado.");
				}
				break;
			}
			default: break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Attaches this fragment's no-op watcher to the search field through the base helper on
		// each resume.
		addTextWatcher(filtroView, this);
	}

	@Override
	public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
		// Only the search action is handled, and returning true consumes it. A query of "  posto "
		// is trimmed to "posto". An empty query drops an active search and reloads nearby items
		// with a camera fit.
		if (i == EditorInfo.IME_ACTION_SEARCH) {
			hideKeyboard(textView);
			String query = textView.getText().toString().trim();
			if (query.length() > 0) {
				filtro = query;
				pesquisaEquipamentos(query);
			} else if (Util.temValor(filtro)) {
				showFiltroTemas(false);
				firstZoom = true;
				getEquipamentosProximos(endereco.getCoordenada());
			}
			return true;
		}
		return false;
	}

	private void pesquisaEquipamentos(String query) {
		// Disabling moveMapa before the request keeps camera stops from replacing the search
		// result. The trimmed query stays in filtro, and only the value sent goes through
		// Util156.retiraEspacoECaracterEspecial.
		moveMapa = false;
		// 1921: pesquisa por texto
		getTaskService().addTask(new MapaTask(this, 1921, Util156.retiraEspacoECaracterEspecial(query), true));
	}
}
