/*
 * Lists suggested routes (Rotas), one row per route. Each row shows the trip duration, the
 * departure time and stop, and a chain of step icons in which transit steps carry a badge for
 * their bus line. setRotas replaces the routes and the selected index, binding shows a marker on
 * the selected row, and a click on a row reads its position from the layoutTrajeto tag. The click
 * then updates selected, notifies the listener and redraws. The field selected is shared by
 * setRotas, binding and the click handler.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.icilibrary.controller.client.google.Legs;
import br.org.galnonix.ici.icilibrary.controller.client.google.Rotas;
import br.org.galnonix.ici.icilibrary.controller.client.google.Steps;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

public class SugestoesTrajetoAdapter extends RecyclerView.Adapter {

    private SugestoesTrajetoListener listener;
    private List<Rotas> listaRotas;
    private Context context;
    /**
     * -1 means no route is highlighted; a value that matches no position also shows no marker.
     */
    private int selected = -1;

    public SugestoesTrajetoAdapter(Context context, SugestoesTrajetoListener listener){
        this.listener =  listener;
        this.context = context;
        this.listaRotas = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        onBindViewHolder((MyViewHolder) viewHolder, i);
    }

    public void setRotas(List<Rotas> rotas, int selectedRoute){
        listaRotas = rotas;
        selected = selectedRoute;

        notifyDataSetChanged();
    }

    @Override
    public SugestoesTrajetoAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.fragment_rotas_onibus_item, viewGroup, false);
        return new SugestoesTrajetoAdapter.MyViewHolder(v);
    }

    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {

        if(selected >= 0 && selected == i){
            myViewHolder.viewSelecionado.setVisibility(View.VISIBLE);
        }else{
            myViewHolder.viewSelecionado.setVisibility(View.GONE);
        }

        Rotas rota = listaRotas.get(i);
        // Reads the first leg, so every route needs at least one leg here.
        String duracao = rota.legs.get(0).duration.text;
        // Drops the last four characters of the duration text, so "25 mins" becomes "25 "; a text
        // shorter than four characters throws StringIndexOutOfBoundsException.
        duracao = duracao.substring(0, duracao.length() - 4);

        myViewHolder.txtViagemEstimada.setText(duracao);
        // These leg-level values are defaults; setPassos overwrites them when the route has a
        // transit step.
        myViewHolder.txtHorarioPartida.setText(rota.legs.get(0).departure_time.text + "h");
        myViewHolder.txtEstacaoPartida.setText(rota.legs.get(0).start_address);

        // The tag holds the row position that onClick reads back.
        myViewHolder.layoutTrajeto.setTag(i);

        setPassos(myViewHolder, rota);

    }

    private void setPassos(MyViewHolder myViewHolder, Rotas rota) {

        // Removes the icons left by the route this recycled holder showed before.
        myViewHolder.layoutPassos.removeAllViews();

        // The flag spans all legs, so only the first transit step of the whole route sets the
        // departure time and stop.
        boolean primeiro = false;
        for (Legs legs : rota.legs) {

            for (int i = 0; i < legs.steps.size(); i++) {
                Steps step = legs.steps.get(i);

                // transit_details is checked before the mode, so a TRANSIT step without details is
                // drawn as a plain step.
                if (step.transit_details != null && step.travel_mode.equals("TRANSIT")) {
                    // departure time and stop come from the first transit step
                    if (!primeiro) {
                        myViewHolder.txtHorarioPartida.setText(step.transit_details.departure_time.text + "h");
                        myViewHolder.txtEstacaoPartida.setText(step.transit_details.departure_stop.name);
                        primeiro = true;
                    }

                    LinearLayout layoutItem = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.fragment_rotas_onibus_onibus_item, null);
                    // The badge's text color and background come from the LinhaOnibus found by the
                    // line's short name.
                    LinhaOnibus linhaOnibus = LinhaOnibus.getLinhaById(step.transit_details.line.short_name);

                    TextView txtNumeroLinha = (TextView)layoutItem.findViewById(R.id.txtNumeroLinha);

                    txtNumeroLinha.setText(step.transit_details.line.short_name);
                    txtNumeroLinha.setTextColor(linhaOnibus.getCorTexto());
                    txtNumeroLinha.setBackgroundResource(linhaOnibus.getResourceCorLinha());

                    // Hides the arrow after the last step of each leg, not of the route, so arrows
                    // remain between legs when a route has several.
                    if(i == legs.steps.size() - 1) {
                        layoutItem.findViewById(R.id.imgSeta)
                                .setVisibility(View.GONE);
                    }

                    myViewHolder.layoutPassos.addView(layoutItem);
                } else {

                    LinearLayout layoutItem = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.fragment_rotas_onibus_passos_item, null);

                    if(i == legs.steps.size() - 1) {
                        layoutItem.findViewById(R.id.imgSeta)
                                .setVisibility(View.GONE);
                    }

                    myViewHolder.layoutPassos.addView(layoutItem);
                }

            }
        }

    }

    @Override
    public int getItemCount() {
        return listaRotas.size();
    }

    public interface SugestoesTrajetoListener {
        void onClickTrajetoListener(int index);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtHorarioPartida,
                txtEstacaoPartida,
                txtViagemEstimada;
        private FlexboxLayout layoutPassos;
        private LinearLayout layoutTrajeto;
        private View viewSelecionado;

        public MyViewHolder(View itemView) {
            super(itemView);

            layoutTrajeto = (LinearLayout) itemView.findViewById(R.id.layoutTrajeto);
            layoutTrajeto.setOnClickListener(this);

            txtHorarioPartida = (TextView)itemView.findViewById(R.id.txtHorarioPartida);
            txtEstacaoPartida = (TextView)itemView.findViewById(R.id.txtEstacaoPartida);
            txtViagemEstimada = (TextView)itemView.findViewById(R.id.txtViagemEstimada);
            layoutPassos = (FlexboxLayout)itemView.findViewById(R.id.layoutPassos);
            viewSelecionado = itemView.findViewById(R.id.viewSelecionado);
        }

        @Override
        public void onClick(View view) {
            if(listener != null) {
                // The tag set during binding gives the clicked row's position.
                int index = (int) view.getTag();
                // selected only changes when a listener is set, and it is updated before the
                // refresh so that the redraw moves the marker.
                selected = index;

                listener.onClickTrajetoListener(index);
                notifyDataSetChanged();
            }
        }
    }

}
