/*
 * Shows a list of messages, one row per MensagemResponse, with its title, topic, formatted send
 * date and a fixed message icon. The list given to the constructor is kept by reference and drives
 * both the row count and the binding. Nothing in this class replaces that list.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.response.MensagemResponse;

import java.util.List;

public class MensagemAdapter extends RecyclerView.Adapter<MensagemAdapter.MyViewHolder> {

    List<MensagemResponse> mensagens;

    public MensagemAdapter(List<MensagemResponse> mensagens) {
        this.mensagens = mensagens;
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the constructor's list must not be null.
        return mensagens.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.titulo_msg.setText(mensagens.get(position).titulo);
        holder.topico_msg.setText(mensagens.get(position).topico);
        holder.data_msg.setText(mensagens.get(position).dataEnvioFormatada());
        // Every row gets the same icon, set again on each bind because holders are recycled.
        holder.logo_msg.setImageResource(R.drawable.icn_mensagens);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_mensagem_item, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titulo_msg;
        TextView topico_msg;
        TextView data_msg;
        ImageView logo_msg;


        /**
         * Each view is looked up once when the holder is created, so later binds do not search the
         * layout again.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            titulo_msg = (TextView)itemView.findViewById(R.id.titulo_msg);
            topico_msg = (TextView)itemView.findViewById(R.id.topico_msg);
            data_msg = (TextView)itemView.findViewById(R.id.data_msg);
            logo_msg = (ImageView) itemView.findViewById(R.id.logo_msg);
        }
    }
}
