package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.task.LinhaOnibusTask;
import br.org.galnonix.ici.curitiba156.model.onibus.HorarioOnibus;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Providencia os dados para a lista de horários de uma linha selecionada
 */
public class HorariosLinhaAdapter extends RecyclerView.Adapter<HorariosLinhaAdapter.MyViewHolder> {

    private Context context;
    private String proximoHorario = "";
    private List<HorarioOnibus> horariosOnibos = new ArrayList<>();
    public LinhaOnibusTask taskHorario;
    private BaseFragment156 fragment;

    /**
     * Adapter for a line's schedule; the fragment supplies the task service that repeatedly
     * recalculates which entry is highlighted.
     */
    public HorariosLinhaAdapter(Context context, BaseFragment156 fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return horariosOnibos.size();
    }

    /**
     * Salva a lista de horários da linha.
     * @param horariosOnibos : lista com todos os horários da linha selecionada
     */
    public void setHorarios(List<HorarioOnibus> horariosOnibos) {
        this.horariosOnibos = horariosOnibos;

        try {
            // On a parse error, proximoHorario keeps its previous value and the list is still
            // shown.
            proximoHorario = verificaHorarioProximo(horariosOnibos);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();

        // Cancels the previous task before creating a new one, so a new list never leaves two
        // tasks re-adding themselves to the service.
        if (taskHorario != null) taskHorario.cancel();
        taskHorario = null;

        // ao terminar, recalcula o próximo horário e agenda a tarefa novamente
        taskHorario = new LinhaOnibusTask(new TaskHandler() {
            @Override
            public void postExecuteTask(Object o, int returnCode) {
                try {
                    proximoHorario = verificaHorarioProximo(horariosOnibos);
                    // Re-adds the same task on each completion, so the recalculation keeps
                    // repeating until setHorarios cancels it.
                    fragment.getTaskService().addTask(taskHorario);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                notifyDataSetChanged();
            }
            @Override
            public void publishProgress(Object o, AbstractTask abstractTask) {}
        });
        fragment.getTaskService().addTask(taskHorario);
    }

    /**
     * Verifica qual o próximo horário disponível de acordo com a lista de horários da linha selecionada e o horário atual
     * @param horariosOnibos : lista com todos os horários da linha selecionada
     * @return String horário, ou vazio se não houver
     */
    public String verificaHorarioProximo(List<HorarioOnibus> horariosOnibos) throws ParseException {
        // Both the current time and each entry are parsed with "HH:mm", so only hour and minute
        // are compared and seconds are dropped.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Date date = Calendar.getInstance().getTime();
        Time horaAtual = new Time(date.getTime());

        String horarioProximo = "";

        //instancia calendário, define hora atual
        Calendar calendar = Calendar.getInstance();
        // Time.toString gives "HH:mm:ss"; parsing with "HH:mm" stops after the minutes, so
        // 14:05:37 becomes 14:05 on the format's base day.
        calendar.setTime(dateFormat.parse(horaAtual.toString()));
        Long horaAtualLong = calendar.getTimeInMillis();

        //loop pela lista de horários (String)
        for (HorarioOnibus horarioOnibus : horariosOnibos) {
            // Every entry lands on the same base day as the current time, which makes the
            // millisecond comparison a pure time-of-day comparison.
            calendar.setTime(dateFormat.parse(horarioOnibus.horario)); //define hora do horário atual do loop
            Long horaLoopLong = calendar.getTimeInMillis();

            // A strict comparison means an entry equal to the current minute is not chosen. The
            // first later entry in list order wins, so this expects the list in ascending order.
            if(horaLoopLong > horaAtualLong){ //verifica se o horário do loop é maior que o horário atual
                horarioProximo = horarioOnibus.horario;
                break;
            }
        }

        // Stays empty when no entry is later than now, for example after the last departure of the
        // day.
        return horarioProximo;
    }

    /**
     * Preenche o item de horário da lista
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HorarioOnibus horarioOnibus = horariosOnibos.get(position);

        //preenche o horário do item
        holder.txtHorario.setText(horarioOnibus.horario);

        //se o dado for o próximo horário, atribui uma cor diferente
        if (horarioOnibus.horario.equals(proximoHorario))
            holder.txtHorario.setTextColor(context.getResources().getColor(R.color.sac_primary));
        else holder.txtHorario.setTextColor(context.getResources().getColor(R.color.sac_text));
    }

    /**
     * Define a estrutura de cada item de horário da lista
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_horario_onibus_item, parent, false);
        return new MyViewHolder(view);
    }

    protected class MyViewHolder extends RecyclerView.ViewHolder {

        protected TextView txtHorario;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.txtHorario = (TextView)itemView.findViewById(R.id.txtHorario);
        }
    }
}
