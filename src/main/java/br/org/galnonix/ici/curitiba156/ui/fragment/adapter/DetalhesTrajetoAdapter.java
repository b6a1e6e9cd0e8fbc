/*
 * Lists the steps of a directions route as rows, each either a transit leg on a bus line or a
 * walking stretch. setRotas must be called to load data. It keeps the first leg of the route and
 * shows that leg's steps; until then the list is empty. onBindViewHolder picks the icons, texts
 * and visible parts for each step and stores the step's start coordinate as a tag on the row
 * layout. MyViewHolder's click handler reads that tag and passes it to the listener.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.icilibrary.controller.client.google.Legs;
import br.org.galnonix.ici.icilibrary.controller.client.google.Rotas;
import br.org.galnonix.ici.icilibrary.controller.client.google.Steps;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DetalhesTrajetoAdapter extends RecyclerView.Adapter<DetalhesTrajetoAdapter.MyViewHolder> {

    /**
     * Starts empty so getItemCount works before setRotas is called.
     */
    private List<Steps> listaPassos = new ArrayList<>();
    private Rotas rotas;
    /**
     * The leg whose times and addresses label the first and last walking rows.
     */
    private Legs trechos;
    private DetalhesTrajetoListener listener;

    public DetalhesTrajetoAdapter(DetalhesTrajetoListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return listaPassos.size();
    }

    public void setRotas(Rotas rotas){
        this.rotas = rotas;
        // Only the first leg is used; a route with no legs makes get(0) throw.
        this.trechos = rotas.legs.get(0);
        // The adapter shares the leg's own step list rather than a copy.
        listaPassos = trechos.steps;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {

        // The last row gets the destination icon here; whether that icon is shown is decided in
        // the branches below.
        if(i == getItemCount() - 1){
            myViewHolder.imgFimTrajeto.setImageResource(R.drawable.icn_destino);
        }

        Steps passo = listaPassos.get(i);

        // The tag is the start of the step, so tapping any row reports where that step begins.
        LatLng coordenada = new LatLng(passo.start_location.lat, passo.start_location.lng);

        myViewHolder.layoutDetalheTrajeto.setTag(coordenada);

        // A step counts as transit only when it has transit details and its travel mode is the
        // text TRANSIT; everything else is drawn as walking.
        if(passo.transit_details != null && passo.travel_mode.equals("TRANSIT")){
            myViewHolder.imgTipoTrajeto.setImageResource(R.drawable.icn_onibus_cinza);

            LinhaOnibus linha = LinhaOnibus.getLinhaById(passo.transit_details.line.short_name);
            myViewHolder.txtNomeLinha.setVisibility(View.VISIBLE);

            String nomeLinha = linha.id + " - " + linha.nome;
            myViewHolder.txtNomeLinha.setText(nomeLinha);
            myViewHolder.txtNomeLinha.setTextColor(linha.getCorTexto());

            // The same color resource tints the line name's background and the route track image.
            int corLinha = linha.getResourceCorLinha();

            myViewHolder.txtNomeLinha.setBackgroundResource(corLinha);
            myViewHolder.imgTracadoTrajeto.setImageResource(corLinha);

            myViewHolder.txtTrajeto.setVisibility(View.GONE);

            String duracao = passo.duration.text;
            // Drops the last four characters of the duration text: a seven-character value keeps
            // its first three. Text shorter than four characters makes substring throw.
            duracao = duracao.substring(0, duracao.length() - 4);

            int quantidadeParada = passo.transit_details.num_stops;
            // Any count above zero is written with the number, so 3 gives "3 parada(s)"; zero or
            // less gives "sem paradas".
            String paradas = (quantidadeParada > 0) ? quantidadeParada + " parada(s)" : "sem paradas";

            String trajeto = "Cerca de " + duracao + ", " + paradas;

            myViewHolder.txtTempoTrajeto.setText(trajeto);

            // Transit rows hide the time and endpoint markers and instead show the departure and
            // arrival stop names.
            myViewHolder.txtHorarioInicio.setVisibility(View.GONE);
            myViewHolder.imgInicioTrajeto.setVisibility(View.GONE);
            myViewHolder.txtHorarioFim.setVisibility(View.GONE);
            myViewHolder.imgFimTrajeto.setVisibility(View.GONE);
            myViewHolder.txtPontoInicial.setVisibility(View.VISIBLE);
            myViewHolder.txtPontoFinal.setVisibility(View.VISIBLE);
            myViewHolder.txtPontoInicial.setText(passo.transit_details.departure_stop.name);
            myViewHolder.txtPontoFinal.setText(passo.transit_details.arrival_stop.name);
        } else {

            // Among walking rows, the first shows the leg's departure time and start address, the
            // last shows its arrival time and end address, and middle rows hide both ends. With a
            // single step, index 0 is also the last, but this branch wins, so only the start is
            // shown.
            if(i == 0){
                myViewHolder.txtHorarioInicio.setVisibility(View.VISIBLE);
                myViewHolder.txtHorarioInicio.setText(trechos.departure_time.text);
                myViewHolder.imgInicioTrajeto.setVisibility(View.VISIBLE);
                myViewHolder.txtPontoInicial.setVisibility(View.VISIBLE);
                myViewHolder.txtPontoInicial.setText(trechos.start_address);

                myViewHolder.txtHorarioFim.setVisibility(View.GONE);
                myViewHolder.imgFimTrajeto.setVisibility(View.GONE);
                myViewHolder.txtPontoFinal.setVisibility(View.GONE);
            } else if (i == listaPassos.size() - 1){
                myViewHolder.txtHorarioInicio.setVisibility(View.GONE);
                myViewHolder.imgInicioTrajeto.setVisibility(View.GONE);
                myViewHolder.txtPontoInicial.setVisibility(View.GONE);

                myViewHolder.txtHorarioFim.setVisibility(View.VISIBLE);
                myViewHolder.txtHorarioFim.setText(trechos.arrival_time.text);
                myViewHolder.imgFimTrajeto.setVisibility(View.VISIBLE);
                myViewHolder.txtPontoFinal.setVisibility(View.VISIBLE);
                myViewHolder.txtPontoFinal.setText(trechos.end_address);
            } else {
                myViewHolder.txtHorarioInicio.setVisibility(View.GONE);
                myViewHolder.imgInicioTrajeto.setVisibility(View.GONE);
                myViewHolder.txtPontoInicial.setVisibility(View.GONE);
                myViewHolder.txtHorarioFim.setVisibility(View.GONE);
                myViewHolder.imgFimTrajeto.setVisibility(View.GONE);
                myViewHolder.txtPontoFinal.setVisibility(View.GONE);
            }

            // Walking rows show both duration and distance as given, without trimming.
            String trajeto = "Cerca de " + passo.duration.text + ", " + passo.distance.text;

            myViewHolder.txtTempoTrajeto.setText(trajeto);

            myViewHolder.imgTipoTrajeto.setImageResource(R.drawable.icn_caminhar);
            myViewHolder.imgTracadoTrajeto.setImageResource(R.drawable.icn_linha_trajeto_busca);

            // INVISIBLE rather than GONE keeps the space the line name takes in the layout.
            myViewHolder.txtNomeLinha.setVisibility(View.INVISIBLE);
            myViewHolder.txtTrajeto.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_detalhe_trajeto, viewGroup, false);
        return new MyViewHolder(view);
    }

    protected class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView txtHorarioInicio, txtHorarioFim, txtPontoInicial,
                                        txtPontoFinal, txtNomeLinha, txtTrajeto, txtTempoTrajeto;

        private ImageView imgTipoTrajeto, imgTracadoTrajeto, imgInicioTrajeto, imgFimTrajeto;

        private LinearLayout layoutDetalheTrajeto;

        @Override
        public void onClick(View v) {
            // Clicks with no listener are ignored; the cast relies on onBindViewHolder having set
            // a LatLng tag on this layout.
            if(listener != null){
                listener.onDetalheClick((LatLng) v.getTag());
            }
        }

        private MyViewHolder(View itemView) {
            super(itemView);

            // Views are looked up once here and reused on each bind.
            txtHorarioInicio = (TextView) itemView.findViewById(R.id.txtHorarioInicio);
            txtHorarioFim = (TextView) itemView.findViewById(R.id.txtHorarioFim);
            txtPontoInicial = (TextView) itemView.findViewById(R.id.txtPontoInicial);
            txtPontoFinal = (TextView) itemView.findViewById(R.id.txtPontoFinal);
            txtNomeLinha = (TextView) itemView.findViewById(R.id.txtNomeLinha);
            txtTrajeto = (TextView) itemView.findViewById(R.id.txtTrajeto);
            txtTempoTrajeto = (TextView) itemView.findViewById(R.id.txtTempoTrajeto);

            imgTipoTrajeto = (ImageView) itemView.findViewById(R.id.imgTipoTrajeto);
            imgTracadoTrajeto = (ImageView) itemView.findViewById(R.id.imgTracadoTrajeto);
            imgInicioTrajeto = (ImageView) itemView.findViewById(R.id.imgInicioTrajeto);
            imgFimTrajeto = (ImageView) itemView.findViewById(R.id.imgFimTrajeto);

            layoutDetalheTrajeto = (LinearLayout) itemView.findViewById(R.id.layoutDetalhe);
            // The holder listens on the inner detail layout, which carries the tag, not on the
            // whole item view.
            layoutDetalheTrajeto.setOnClickListener(this);

        }
    }

    public interface DetalhesTrajetoListener{
        void onDetalheClick(LatLng coordenada);
    }
}
