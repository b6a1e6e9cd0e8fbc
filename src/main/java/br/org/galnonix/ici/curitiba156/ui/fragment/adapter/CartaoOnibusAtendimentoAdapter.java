/*
 * Lists service points for transit cards, each with its name and an underlined address that opens
 * an external map. The adapter keeps the fragment it was built with. When an address is tapped, it
 * reaches through that fragment to the activity's GPS helper, so the route starts at the last
 * known coordinate when there is one. Rows are inflated in onCreateViewHolder, and all content and
 * listeners are set in onBindViewHolder.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.controller.util.urbs.CartaoTransporteAtendimentoResponse;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class CartaoOnibusAtendimentoAdapter extends RecyclerView.Adapter {

    private List<CartaoTransporteAtendimentoResponse> dados;
    private BaseFragment fragment;

    public CartaoOnibusAtendimentoAdapter(BaseFragment fragment,
                                          List<CartaoTransporteAtendimentoResponse> dados) {
        this.fragment = fragment;

        // A null list becomes an empty one, so the adapter shows no rows instead of failing on
        // size or get.
        if(dados != null) {
            this.dados = dados;
        } else {
            this.dados = new ArrayList<>();
        }
    }

    @Override
    public int getItemCount() {
        return dados == null ? 0 : dados.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder dataObj, int i) {

        // Declared final so the click listener below can capture the item for this position.
        final CartaoTransporteAtendimentoResponse posto = dados.get(i);
        dataObj.itemView.setTag(posto);

        TextView nome = ((TextView)dataObj.itemView.findViewById(R.id.nome));
        nome.setText(posto.nome);

        TextView endereco = ((TextView)dataObj.itemView.findViewById(R.id.endereco));
        SpannableString enderecoSpannableString = new SpannableString(posto.endereco);
        // Underlines the whole address, from index 0 to its length, so it reads as a link to the
        // map.
        enderecoSpannableString.setSpan(new UnderlineSpan(), 0, enderecoSpannableString.length(),
                0);
        endereco.setText(enderecoSpannableString);

        // A new listener replaces the old one on each bind, so a recycled row opens the map for
        // its current item.
        endereco.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LatLng origem = null;

                        // Origin stays null when the GPS helper has no coordinate yet, and that
                        // null is passed on as the origin.
                        if(fragment.activity.getGpsUtil().getCoordenada() != null) {
                            origem = fragment.activity.getGpsUtil().getCoordenada()
                                    .getCoordenada();
                        }

                        LatLng destino = posto.getCoordenada();

                        // An exact coordinate is preferred; when the item has none, the address
                        // text is passed instead.
                        if(destino != null) {
                            Util.callExternalMap(fragment, origem, destino);
                        } else {
                            Util.callExternalMap(fragment, origem, posto.endereco);
                        }
                    }
                }
        );

        fragment.activity.getLayoutInflater();
        LinearLayout telefones = ((LinearLayout)dataObj.itemView.findViewById(R.id.telefones));
        // Clears any phone views left in the container from the row's earlier use.
        telefones.removeAllViews();
    }

    @Override
    public CartaoOnibusAtendimentoAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.fragment_cartao_transporte_atendimento_item, viewGroup, false);

        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }
    }
}
