/*
 * Lists bus lines that match a text filter and a favourites-only flag, showing each line's icon,
 * favourite star and "id - name". setDados loads the list from LinhaOnibus and keeps the filter
 * and flag, so a repeat call with the same values does not reload. Its boolean result tells the
 * caller whether the data shown can be used. Each row's holder handles two kinds of click: the
 * star toggles the line's favourite state, and a click anywhere else on the row passes the line to
 * the listener.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.model.onibus.LinhaOnibus;

import java.util.ArrayList;
import java.util.List;

public class LinhaOnibusAdapter extends RecyclerView.Adapter {

    public LinhaOnibusAdapterListener listener;
    private List<LinhaOnibus> dados;
    /**
     * The last filter and flag loaded; setDados compares against them to decide whether to reload.
     */
    private String filtro = "";
    private boolean favorita = false;

    public LinhaOnibusAdapter(LinhaOnibusAdapterListener listener) {
        this.listener = listener;

        dados = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // setDados can leave dados null when the loader returns null, so the count falls back to
        // 0.
        if (dados != null)
            return dados.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LinhaOnibus linhaOnibus = dados.get(position);

        // The tag keeps the bound LinhaOnibus on the row view.
        viewHolder.itemView.setTag(linhaOnibus);

        ((ImageView)viewHolder.itemView.findViewById(R.id.icone)).
                setImageResource(linhaOnibus.getIconeLinha());
        ((ImageView)viewHolder.itemView.findViewById(R.id.favorita)).setImageResource(
                linhaOnibus.favorita ?
                        R.drawable.icn_menu_favoritos_hover :
                        R.drawable.icn_menu_favoritos
        );
        ((TextView)viewHolder.itemView.findViewById(R.id.linha)).
                setText(linhaOnibus.id +" - "+ linhaOnibus.nome);
    }

    public boolean setDados(String filtro, boolean favorita,boolean atualizar) {
        // A reload happens when it is forced or when the filter or flag differs from the last
        // call; otherwise the current list is kept and true is returned.
        if (atualizar || !this.filtro.equals(filtro) || (favorita != this.favorita)) {
            this.filtro = filtro;
            this.favorita = favorita;
            dados = new ArrayList<>();
            try {
                dados = LinhaOnibus.getListLinhaByFiltro(filtro, favorita);
                // An empty result is shown too, but gives false, so an empty cache gets downloaded.
                if (dados != null) {
                    notifyDataSetChanged();

                    return dados.size() > 0;
                }
            } catch (Exception ex) {
                return true;
            }
        } else {
            return true;
        }
        // Reached only when the loader returns null; dados is then null, so getItemCount shows no
        // rows.
        return  false;
    }

    @Override
    public LinhaOnibusAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_linha_onibus_item, parent, false);

        return new LinhaOnibusAdapter.ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(View view) {
            super(view);
            // The row and its star share this listener, and onClick tells them apart by view id.
            view.setOnClickListener(this);

            View viewFavoritar = view.findViewById(R.id.favoritar_linha);
            viewFavoritar.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int linhaOnibus = getLayoutPosition();
            LinhaOnibus linhaOnibusClick = dados.get(linhaOnibus);
            if (view.getId() == R.id.favoritar_linha) {

                // The list slot takes the object returned by setFavorita, so later binds read the
                // updated favorite flag.
                dados.set(linhaOnibus, LinhaOnibus.
                        setFavorita(linhaOnibusClick, !linhaOnibusClick.favorita));

                // na lista de favoritas, recarrega os dados
                if (favorita) {
                    // In the favourites-only list a line that was just unfavorited must drop out,
                    // so the query is forced to run again instead of redrawing one row.
                    setDados(filtro, favorita, true);
                } else {
                    notifyItemChanged(getLayoutPosition());
                }
            } else {
                if (listener != null) {
                    listener.onSelectLinha(dados.get(getLayoutPosition()));
                }
            }

        }
    }

    /**
     * Callback for a tap on a row outside its star.
     */
    public interface LinhaOnibusAdapterListener {
        void onSelectLinha(LinhaOnibus lotacao);
    }
}
