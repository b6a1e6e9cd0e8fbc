/*
 * Shows donation points on a map, with a details card for the one the user picks. startMap either
 * redraws a list restored from saved state or queues a MapaTask, whose result comes back to
 * postExecuteTask; that method stores the list and places one pin for each point that has
 * coordinates. Tapping a pin queues a second MapaTask for that point. Its result highlights the
 * pin and fills the card, where tapping the address opens a route in Google Maps and tapping the
 * phone starts a call. The list and the selected point survive recreation as Gson JSON written in
 * onSaveInstanceState and read back in getFragmentArgs.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.response.EquipamentosUrbanosResponse;
import br.org.galnonix.ici.curitiba156.controller.task.MapaTask;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.MapaBaseFragment156;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PontosDoacaoFragment extends MapaBaseFragment156 {
    private static final String TAG = "PONTOS_DOACAO";

    /**
     * Points drawn on the map; each item also keeps its own Marker, which onSelectPontoDoacao and
     * onSelecionaPin use to change icons.
     */
    private List<EquipamentosUrbanosResponse> listaEquipamentosDoacao;
    /**
     * Detailed response for the point whose card is open, or null when none is; startMap uses it
     * after a restore to reopen the card.
     */
    private EquipamentosUrbanosResponse pontoDoacao;

    /**
     * Destination of the route opened from the address text; set only by CarregarDetalhes, so it
     * stays null until a card has been shown.
     */
    private LatLng pontoDoacaoSelecionado;

    private BitmapDescriptor pinSelecionado;
    private BitmapDescriptor pinDesativado;

    /**
     * Last marker tapped; clickMarker assigns it, but this class never reads it afterwards.
     */
    private Marker marker;

    private CardView viewDetalhes;

    public PontosDoacaoFragment() {}

    public static PontosDoacaoFragment newInstance() {
        PontosDoacaoFragment fragment = new PontosDoacaoFragment();
        fragment.setArguments();
        return fragment;
    }

    // Exibe os detalhes do ponto de doação selecionado
    private void CarregarDetalhes(EquipamentosUrbanosResponse item) {
        // The response carries coordinates as strings, so a value such as "-25.43" parses to
        // -25.43; a non-numeric or null value throws before the card is shown.
        pontoDoacaoSelecionado = new LatLng(Double.parseDouble(item.latitude), Double.parseDouble(item.longitude));

        viewDetalhes.setVisibility(View.VISIBLE);
        ((ImageView) viewDetalhes.findViewById(R.id.info_icone)).setImageResource(R.drawable.icone_7);

        ((TextView) viewDetalhes.findViewById(R.id.info_txt_tema)).setText(item.tema);
        ((TextView) viewDetalhes.findViewById(R.id.info_txt_titulo)).setText("DOAÇÃO NA " + item.nome);

        // Builds one line such as "Rua X, 100 - Centro" and underlines all of it, so it reads as
        // the link that onClick turns into a route.
        SpannableString content = new SpannableString(item.logradouro + ", " + item.numero + " - " + item.bairro);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        ((TextView) viewDetalhes.findViewById(R.id.info_txt_endereco)).setText(content);

        // Hours and phone rows are shown when the point has a value and hidden when it is empty.
        // funcionamento and telefone must not be null or length() throws.
        if (item.funcionamento.length() > 0) {
            viewDetalhes.findViewById(R.id.info_horario).setVisibility(View.VISIBLE);
            ((TextView) viewDetalhes.findViewById(R.id.info_txt_horario)).setText(item.funcionamento);
            ((ImageView) viewDetalhes.findViewById(R.id.info_icone_horario)).setImageResource(R.drawable.icn_horario);
        } else {
            viewDetalhes.findViewById(R.id.info_horario).setVisibility(View.GONE);
        }

        if (item.telefone.length() > 0) {
            viewDetalhes.findViewById(R.id.info_contato).setVisibility(View.VISIBLE);
            SpannableString contentTel = new SpannableString(item.telefone);
            contentTel.setSpan(new UnderlineSpan(), 0, contentTel.length(), 0);
            ((TextView) viewDetalhes.findViewById(R.id.info_txt_contato)).setText(contentTel);
            ((ImageView) viewDetalhes.findViewById(R.id.info_icone_contato)).setImageResource(R.drawable.icn_telefone);
        } else {
            // The text is cleared as well as hidden because onClick dials whatever this TextView
            // holds, so a number left from an earlier point would otherwise remain.
            viewDetalhes.findViewById(R.id.info_contato).setVisibility(View.GONE);
            ((TextView) viewDetalhes.findViewById(R.id.info_txt_contato)).setText("");
        }

        ((TextView) viewDetalhes.findViewById(R.id.info_txt_descricao)).setText(item.observacao);
    }

    /**
     * The URL passes the start as saddr and the end as daddr, for example
     * saddr=-25.4,-49.2&daddr=-25.5,-49.3. setComponent sends it only to the Google Maps app, so
     * if that app is absent startActivity throws and the catch shows a toast instead.
     */
    private void callExternalMap(LatLng enderecoConsulta, LatLng rota) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + enderecoConsulta.latitude + "," + enderecoConsulta.longitude + "&daddr=" + rota.latitude + "," + rota.longitude));
            intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Verifique se o Google Maps está instalado em seu dispositivo", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true even for a null marker, which tells the Maps API the click was consumed, so the
     * default camera move and info window are skipped; that is why showInfoWindow is called here.
     * The tag must be the item that setPontos attached, since its id is sent in the request whose
     * reply arrives under code 1955.
     */
    private boolean clickMarker(Marker marker, boolean isAnimation) {
        this.marker = marker;

        if (marker != null) {
            this.marker.showInfoWindow();

            pontoDoacao = (EquipamentosUrbanosResponse) marker.getTag();
            getTaskService().addTask(new MapaTask(this, 1955, pontoDoacao.id, Curitiba156.SOLICITANTE.Codigo, true));
        }

        return true;
    }

    // Seta todos os pontos validos e aloca nos mapas
    private void setPontos() {
        // Never read; markers are built from the list items directly.
        EquipamentosUrbanosResponse pontoMarker = new EquipamentosUrbanosResponse();

        // Removing old markers first keeps a second call, for example after startMap runs again,
        // from stacking duplicate pins.
        clearMap();

        if (listaEquipamentosDoacao != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (EquipamentosUrbanosResponse item : listaEquipamentosDoacao) {
                pinSelecionado = BitmapDescriptorFactory.fromResource(R.drawable.icn_pin_vestuario_hover);
                pinDesativado = BitmapDescriptorFactory.fromResource(R.drawable.icn_pin_vestuario);

                LatLng latLng = item.getCoordenada();
                if (latLng != null) {
                    // New pins start with the unselected icon at z-index 51, while later icon
                    // changes use 50.
                    MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(pinDesativado).zIndex(51);

                    item.marker = map.addMarker(markerOptions);
                    // The tag links the marker back to its item so clickMarker can recover the
                    // point from a tap.
                    item.marker.setTag(item);

                    builder.include(latLng);
                }
            }

            // Fits the camera around every included point with 50 dp of padding. build() needs at
            // least one included point, so the list must hold an item with coordinates.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), Util.dpToPx(50));
            map.moveCamera(cameraUpdate);
        }
    }

    /**
     * Puts every pin back to the unselected icon; called when the card is closed, and needs a
     * non-null list.
     */
    private void onSelecionaPin() {
        for (EquipamentosUrbanosResponse contem : listaEquipamentosDoacao) {
            pinDesativado = BitmapDescriptorFactory.fromResource(R.drawable.icn_pin_vestuario);

            if (contem.marker != null) {
                contem.marker.setIcon(pinDesativado);
                contem.marker.setZIndex(50);
            }
        }
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        // On a fresh start savedInstanceState is null and both fields keep their values; after
        // recreation they come back from the JSON keys written in onSaveInstanceState.
        Bundle bundle = super.getFragmentArgs(savedInstanceState);

        if (savedInstanceState != null) {
            Gson gson = new Gson();
            listaEquipamentosDoacao = gson.fromJson(savedInstanceState.getString("listaEquipamentosDoacao"), new TypeToken<List<EquipamentosUrbanosResponse>>() {
            }.getType());
            pontoDoacao = gson.fromJson(savedInstanceState.getString("pontoDoacao"), new TypeToken<EquipamentosUrbanosResponse>() {
            }.getType());
        }

        return bundle;
    }

    @Override
    protected void getLayoutField(View view) {
        super.getLayoutField(view);
        viewDetalhes = view.findViewById(R.id.detalhes_ponto_doacao);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Closing forgets the selection so that a later save or startMap does not reopen the
            // card.
            case R.id.info_btn_fechar:
                pontoDoacao = null;
                viewDetalhes.setVisibility(View.GONE);
                onSelecionaPin();
                break;

            case R.id.info_txt_endereco:
                if (pontoDoacaoSelecionado != null)
                    callExternalMap(endereco.getCoordenada(), pontoDoacaoSelecionado);
                break;
            case R.id.info_txt_contato:
                // The number is read back from the card rather than from pontoDoacao, so it
                // matches what the user sees.
                String contato = ((TextView) viewDetalhes.findViewById(R.id.info_txt_contato)).getText().toString();

                // ACTION_CALL dials directly and needs the CALL_PHONE permission at runtime;
                // without it only a toast is shown and no request is made here.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + contato));
                    // resolveActivity returns null when no installed app handles tel: URIs, which
                    // avoids an exception from startActivity.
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
                super.onClick(v);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pontos_doacao, container, false);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Quando um marker é clicado
        return clickMarker(marker, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Gson gson = new Gson();
        // These keys must match the ones getFragmentArgs reads, or the list and selection are lost
        // on recreation.
        outState.putString("listaEquipamentosDoacao", gson.toJson(listaEquipamentosDoacao));
        outState.putString("pontoDoacao", gson.toJson(pontoDoacao));
    }

    /**
     * Matches points by id rather than by object, because the detailed response from the task is a
     * different object from the list item; the match gets the hover icon and every other pin gets
     * the default one.
     */
    public void onSelectPontoDoacao(EquipamentosUrbanosResponse markerItem) {

        if ((markerItem != null) && (listaEquipamentosDoacao != null)) {
            pinSelecionado = BitmapDescriptorFactory.fromResource(R.drawable.icn_pin_vestuario_hover);
            pinDesativado = BitmapDescriptorFactory.fromResource(R.drawable.icn_pin_vestuario);

            for (EquipamentosUrbanosResponse contem : listaEquipamentosDoacao) {
                if (contem.id == markerItem.id) {
                    if (contem.marker != null) {
                        contem.marker.setIcon(pinSelecionado);
                        contem.marker.setZIndex(50);
                    }

                } else {
                    if (contem.marker != null) {
                        contem.marker.setIcon(pinDesativado);
                        contem.marker.setZIndex(50);
                    }
                }
            }
        }
    }

    @Override
    public void postExecuteTask(Object resultado, int requestCode) {

        switch (requestCode) {
            // Reply to the details request queued by clickMarker: success highlights and fills the
            // card, a String is shown as an error, and any other result hides the card.
            case 1955:
                if ((resultado != null) && (resultado instanceof EquipamentosUrbanosResponse)) {
                    // Seleciona pin do mapa
                    pontoDoacao = (EquipamentosUrbanosResponse) resultado;
                    onSelectPontoDoacao(pontoDoacao);
                    CarregarDetalhes(pontoDoacao);

                } else if (resultado instanceof String) {
                    viewDetalhes.setVisibility(View.GONE);
                    pontoDoacao = null;
                    showLongToast((String) resultado);

                } else {
                    viewDetalhes.setVisibility(View.GONE);
                    pontoDoacao = null;
                    showLongToast("Não foi carregar os detalhes do item selecionado.");
                }
                break;

            // Reply to the list request queued by startMap; if the cast or drawing throws, the
            // result's text is shown instead.
            case 1922:
                if (resultado != null) {
                    try {
                        listaEquipamentosDoacao = (List<EquipamentosUrbanosResponse>) resultado;
                        setPontos();
                    } catch (Exception e) {
                        showLongToast(resultado.toString());
                    }

                } else if ((resultado != null) && (resultado instanceof String)) {
                    showLongToast((String) resultado);

                } else {
                    showLongToast("Não foi possível listar os equipamentos próximos.");
                }

                break;
        }
    }

    @Override
    public void setArguments(Bundle args) {

        super.setArguments(args);
    }

    @Override
    protected void setFragmentArguments(Bundle savedInstanceState) {

    }

    @Override
    protected void setLayoutView(View contentView, Bundle savedInstanceState) {
        // Assigned before the super call, so the base setup already runs with address search
        // turned off.
        searchAddress = false;
        super.setLayoutView(contentView, savedInstanceState);
        setTitle("Doação");
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        super.setViewEvent(view, savedInstanceState);
        // The address and phone listeners are looked up in viewDetalhes, so getLayoutField must
        // already have assigned it.
        view.findViewById(R.id.info_btn_fechar).setOnClickListener(this);
        viewDetalhes.findViewById(R.id.info_txt_endereco).setOnClickListener(this);
        viewDetalhes.findViewById(R.id.info_txt_contato).setOnClickListener(this);
    }

    @Override
    protected void setupMap() {
        super.setupMap();
        // Routes marker taps to onMarkerClick and so to clickMarker.
        map.setOnMarkerClickListener(this);
    }

    @Override
    protected void startMap(boolean changeAddress) {
        // Always passes false, whatever the caller asked for.
        super.startMap(false);

        // A list restored from saved state is redrawn without a new request, and an open card is
        // rebuilt from the restored pontoDoacao.
        if (listaEquipamentosDoacao != null && listaEquipamentosDoacao.size() > 0) {
            setPontos();

            if (pontoDoacao != null) {
                onSelectPontoDoacao(pontoDoacao);
                CarregarDetalhes(pontoDoacao);
            }

        } else {
            getTaskService().addTask(new MapaTask(this, 1922));
        }
    }
}
