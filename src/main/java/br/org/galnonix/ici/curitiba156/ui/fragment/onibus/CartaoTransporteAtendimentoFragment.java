/*
 * Lists service points for the transport card once the activity's GPS helper reports ready. At
 * that point the current coordinate, if any, is passed with the context to
 * UrbsUtil.getListaPostosAtendimento, and the returned list is bound to a RecyclerView through
 * CartaoOnibusAtendimentoAdapter. The coordinate survives recreation as JSON: onSaveInstanceState
 * writes it under "coord" and getFragmentArgs reads it back. Because of this, a GPS callback that
 * gives no coordinate can still use the restored one.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.onibus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.CartaoOnibusAtendimentoAdapter;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;
import br.org.galnonix.ici.icilibrary.controller.util.GpsUtil_V2;
import br.org.galnonix.ici.icilibrary.controller.util.urbs.CartaoTransporteAtendimentoResponse;
import br.org.galnonix.ici.icilibrary.controller.util.urbs.UrbsUtil;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.gson.Gson;

import java.util.List;

public class CartaoTransporteAtendimentoFragment extends BaseFragment156 {
    // <editor-fold desc="Atributos">
    public static final String TAG = "CARTAO_TRANSPORTE_ATENDIMENTO";
    private static final String POSTOS_CREDENCIADOS = "Postos Credenciados";
    private RecyclerView postos;
    private CartaoOnibusAtendimentoAdapter adapter;
    /**
     * Last known position, set by the GPS callback or restored from saved state; it stays null
     * until one of those sets it, and is passed to UrbsUtil as it is.
     */
    private EnderecoModel coord;
    // </editor-fold>

    // <editor-fold desc="onCreateView e get e set de elementos do layout">
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_cartao_transporte_atendimento, container, false);
    }

    @Override
    public void getLayoutField(View layoutView) {
        postos = layoutView.findViewById(R.id.postos);
    }

    @Override
    public void setLayoutView(View layoutView, Bundle savedInstanceState) {
        setTitle(POSTOS_CREDENCIADOS);
        // The list is built only inside the GPS-ready callback, so the RecyclerView stays empty
        // until the GPS helper calls onGpsReady.
        activity.getGpsUtil().startGPS(new GpsUtil_V2.GpsReadyListener() {
            @Override
            public void onGpsReady() {
                // A null reading leaves the previous coordinate in place instead of overwriting
                // it, e.g. the one restored in getFragmentArgs.
                if (activity.getGpsUtil().getCoordenada() != null)
                    coord = activity.getGpsUtil().getCoordenada();
                List<CartaoTransporteAtendimentoResponse> lista = UrbsUtil.getListaPostosAtendimento(getContext(), coord);
                // The outer class name is needed because a plain this here would be the anonymous
                // GpsReadyListener.
                adapter = new CartaoOnibusAtendimentoAdapter(CartaoTransporteAtendimentoFragment.this, lista);
                postos.setHasFixedSize(true);
                postos.setLayoutManager(new LinearLayoutManager(activity));
                postos.setAdapter(adapter);
            }
        });
    }

    @Override
    public void setFragmentArguments(Bundle savedInstanceState) {
    }

    @Override
    public void setViewEvent(View layoutView, Bundle savedInstanceState) {
        // menu_voltar is the only view wired here; onClick has no cases of its own and passes the
        // click on to the base class.
        layoutView.findViewById(R.id.menu_voltar).setOnClickListener(this);
    }
    // </editor-fold>

    // <editor-fold desc="Clicks">
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
        super.onClick(view);
    }
    // </editor-fold>

    // <editor-fold desc="Save Data">
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        // Gson writes the JSON literal null when coord is null, and reading that back in
        // getFragmentArgs gives a null coordinate again.
        outState.putString("coord", gson.toJson(coord));
    }

    @Override
    protected void loadData() {

    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle b = super.getFragmentArgs(savedInstanceState);
        // Only a recreated fragment restores coord; on a first start it stays null until the GPS
        // callback sets it.
        if(savedInstanceState != null){
            Gson gson = new Gson();
            coord = gson.fromJson(savedInstanceState.getString("coord"), EnderecoModel.class);
        }
        return b;
    }
    // </editor-fold>

    // <editor-fold desc="TAG">
    @Override
    public String getTAG() {
        return TAG;
    }
    // </editor-fold>

    // <editor-fold desc="Criação da instancia">
    public static CartaoTransporteAtendimentoFragment newInstance() {
        CartaoTransporteAtendimentoFragment fragment = new CartaoTransporteAtendimentoFragment();
        fragment.setArguments();
        return fragment;
    }
    // </editor-fold>
}
