/*
 * Lists bus stops (PontoOnibusHorario) in a RecyclerView and keeps one row highlighted.
 * fetchPontosOnibus replaces the data and rebuilds listSelected, a list of flags parallel to
 * pontosOnibus, with the first row selected. onBindViewHolder reads those flags to set each row's
 * selected state and text color, and stores the row position in a tag. The holder's click handler
 * reads that tag back, moves the selection and then passes the row view and its name TextView to
 * the PontoClickListener.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.model.onibus.PontoOnibusHorario;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PontosLinhaAdapter extends RecyclerView.Adapter {

    private PontoClickListener listener;
    private BaseActivity activity;
    private List<PontoOnibusHorario> pontosOnibus = new ArrayList<>();
    /**
     * Must stay the same size as pontosOnibus, because binding and clicking index both lists with
     * the same position.
     */
    private List<Boolean> listSelected = new ArrayList<>();



    public PontosLinhaAdapter(BaseActivity activity, PontoClickListener listener) {
        this.listener = listener;
        this.activity = activity;
    }


    public void fetchPontosOnibus(List<PontoOnibusHorario> pontos) {
        // The caller's list is kept as given, not copied; an empty list leaves no row selected.
        pontosOnibus = pontos;
        listSelected.clear();

        for (int i = 0; i < pontos.size(); i++) {
            // Only index 0 starts selected, so three stops give the flags [true, false, false].
            listSelected.add(i == 0 ? true: false);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pontosOnibus.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates MyViewHolder; it routes the call
        // to the typed overload below.
        onBindViewHolder((MyViewHolder) viewHolder, i);
    }

    public void onBindViewHolder(PontosLinhaAdapter.MyViewHolder viewHolder, int i) {
        PontoOnibusHorario pontoOnibus = pontosOnibus.get(i);
        viewHolder.txtNomePonto.setText(pontoOnibus.ponto);
        viewHolder.txtDistancia.setVisibility(View.GONE);

        boolean isSelected = listSelected.get(i);

        viewHolder.layoutItem.setSelected(isSelected);
        // Selected rows get white text so it stays readable on the selected background; the other
        // rows use the normal text color.
        viewHolder.txtNomePonto.setTextColor(isSelected ? activity.getResources().getColor(R.color.sac_white) : activity.getResources().getColor(R.color.sac_text));
        // onClick reads this tag to learn which row was clicked, and each rebind of a recycled
        // view refreshes it.
        viewHolder.layoutItem.setTag(R.id.tag_position, i);
    }

    @Override
    public PontosLinhaAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.fragment_ponto_onibus, viewGroup, false);
        return new PontosLinhaAdapter.MyViewHolder(v);
    }

    protected class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView txtNomePonto,
                txtDistancia;
        protected LinearLayout layoutItem;

        protected MyViewHolder(View v) {
            super(v);

            txtNomePonto = (TextView) v.findViewById(R.id.txtNomePonto);
            txtDistancia = (TextView) v.findViewById(R.id.txtDistancia);

            layoutItem = (LinearLayout) v.findViewById(R.id.layoutItem);
            // The tag without a key holds the name TextView that onClick passes to the listener;
            // it is separate from the tag_position key.
            layoutItem.setTag(txtNomePonto);
            layoutItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // For a click on row 2 with the flags [true, false, false], the loop leaves [false,
            // false, true].
            int position = (int ) v.getTag(R.id.tag_position);

            // only the clicked item stays selected
            for(int i = 0; i < listSelected.size(); i++) {
                if (listSelected.get(i)) {
                    listSelected.set(i, false);
                }
                if (i == position) {
                    listSelected.set(i, true);
                }
            }

            // A full refresh redraws both the row that lost the selection and the row that gained
            // it.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onPontoClickListener(v, (TextView)v.getTag());
            }
        }
    }

    public interface PontoClickListener {
        void onPontoClickListener(View view, TextView textView);
    }

}
