/*
 * Shows a bus line's stops as a RecyclerView list, one row per map Marker whose tag holds a
 * PontoOnibus. setDados swaps in the marker list and redraws it. onBindViewHolder prints each
 * stop's sequence and name, paints the line strip and the stop circle's outline in the line
 * colour, and fills the circle only for the stop given to setSelected. A tap on a row passes that
 * stop to the listener with localize set to true.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.curitiba156.model.onibus.PontoOnibus;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class TrajetoOnibusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private TrajetoAdapterListener listener;
    private LayoutInflater inflater;

    private LinhaOnibus linhaOnibus;
    private PontoOnibus selected;

    private List<Marker> dados = null;

    public TrajetoOnibusAdapter(TrajetoAdapterListener listener, LinhaOnibus linhaOnibus) {
        this.listener = listener;
        this.linhaOnibus = linhaOnibus;
        dados = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return dados != null ? dados.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        View view = viewHolder.itemView;
        // The tag is cast to PontoOnibus. When it is null, binding is skipped, so a recycled row
        // keeps whatever it showed before.
        PontoOnibus dado = (PontoOnibus) dados.get(position).getTag();

        if (dado != null) {

            final TextView nome = view.findViewById(R.id.nome);
            nome.setText(dado.sequencia + " - " + dado.nome);

            ((ViewHolder) viewHolder).linha.setBackgroundColor(linhaOnibus.getCorLinha());

            (((ViewHolder) viewHolder).parada).setStroke(Util.dpToPx(2), linhaOnibus.getCorLinha());

            // Stops are matched by pontoId rather than by object identity, so a different
            // PontoOnibus with the same id still counts as selected. The selected stop's circle is
            // filled with the line colour and the others with white, while the stroke is always
            // the line colour.
            if (selected != null && dado.pontoId == selected.pontoId) {
                (((ViewHolder) viewHolder).parada).setColor(linhaOnibus.getCorLinha());
            } else {
                (((ViewHolder) viewHolder).parada).setColor(Color.WHITE);
            }

        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private GradientDrawable parada;
        private View linha;

        public ViewHolder(View view) {
            super(view);
            // mutate() gives this row its own drawable state, so setColor and setStroke on one
            // stop do not change the shared background of every other row.
            parada = (GradientDrawable) view.findViewById(R.id.parada).getBackground().mutate();
            linha = view.findViewById(R.id.linha);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            if (listener != null) {
                // getLayoutPosition maps the tapped row back to its entry in the current marker
                // list.
                Marker marker = dados.get(getLayoutPosition());
                listener.onSelectPontoOnibus((PontoOnibus) marker.getTag(), true);
            }
        }
    }

    public void setDados(List<Marker> dados) {
        // A null list is ignored and the previous data stays in place.
        if (dados != null) {
            this.dados = dados;
            notifyDataSetChanged();
        }
    }

    /**
     * This does not notify the adapter, so the highlight changes only on the next bind unless the
     * caller refreshes the list.
     */
    public void setSelected(PontoOnibus selected) {
        this.selected = selected;
    }

    public interface TrajetoAdapterListener {
        void onSelectPontoOnibus(PontoOnibus ponto, boolean localize);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.fragment_trajeto_onibus_item, parent, false);

        return new ViewHolder(view);
    }
}
