/*
 * Lists subjects (Assunto) or subdivisions (Subdivisao) for the request filter screen, with the
 * mode copied from the fragment at construction. doFiltro queues a SolicitacaoTask on the
 * fragment's task service. postExecuteTask takes the resulting list, replaces dados and redraws,
 * and picks the entry itself when a subdivision list has exactly one. Selection is kept both as an
 * object (selected) and as a row (selectedIndex), and binding derives the row from a code match. A
 * subject click marks its row and calls fragment.onSelectAssunto; a subdivision click expands that
 * row and collapses the others, and the row's selecionar button calls fragment.onSelectSubdivisao.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.task.SolicitacaoTask;
import br.org.galnonix.ici.curitiba156.model.Assunto;
import br.org.galnonix.ici.curitiba156.model.Subdivisao;
import br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao.CadastroSolicitacaoFiltroFragment;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import java.util.ArrayList;
import java.util.List;

public class CadastroSolicitacaoFiltroAdapter extends RecyclerView.Adapter implements TaskHandler {

    private CadastroSolicitacaoFiltroFragment fragment;
    private List<?> dados;
    /**
     * -1 means no row; binding, clicks and a single-entry subdivision result set it.
     */
    private int selectedIndex;
    private Object selected;
    private int modo;
    /**
     * Every subdivision bind appends its row view here; onClick walks this list to collapse rows
     * other than the clicked one.
     */
    private List<View> views;
    private View view;

    private Assunto icone;

    /**
     * modo is read from fragment.modo, so the fragment must already have its mode. The given
     * subdivision's row index is found later, during binding.
     */
    public CadastroSolicitacaoFiltroAdapter(CadastroSolicitacaoFiltroFragment fragment, Assunto icone, Subdivisao selected) {
        this.fragment = fragment;
        this.modo = this.fragment.modo;
        this.selectedIndex = -1;
        this.selected = selected;
        this.dados = new ArrayList<>();
        this.icone = icone;

        views = new ArrayList<>();
    }

    public CadastroSolicitacaoFiltroAdapter(CadastroSolicitacaoFiltroFragment fragment, Assunto selected) {
        this.fragment = fragment;
        this.modo = this.fragment.modo;
        this.selectedIndex = -1;
        this.selected = selected;
        this.dados = new ArrayList<>();
        this.icone = null;

        views = new ArrayList<>();
    }

    /**
     * Clears both the selected object and its index, then redraws so no row appears selected.
     */
    public void unSelect() {
        this.selected = null;
        selectedIndex = -1;
        notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (this.modo == CadastroSolicitacaoFiltroFragment.MODO_ASSUNTO) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_cadastro_solicitacao_filtro_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_cadastro_solicitacao_filtro_subdivisao_item, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String descricao = "";
        if (this.modo == CadastroSolicitacaoFiltroFragment.MODO_ASSUNTO) {
            Assunto assunto = (Assunto) dados.get(position);
            holder.itemView.setTag(assunto);
            // The index is derived while binding, so an object that was selected before the data
            // arrived still gets its row. Example: selected CodigoAssunto 12 at position 3 sets
            // selectedIndex 3, and that row takes the selected icon.
            if (selected != null && selected instanceof Assunto && ((Assunto) selected).CodigoAssunto == assunto.CodigoAssunto) {
                selectedIndex = position;
            }
            descricao = assunto.NomeAssunto;

            int iconeSelecao = assunto.getIconeAssunto(position == selectedIndex);
            ImageView iconeView = holder.itemView.findViewById(R.id.icone);
            iconeView.setImageResource(iconeSelecao);

        } else if (this.modo == CadastroSolicitacaoFiltroFragment.MODO_SUBDVISAO) {
            Subdivisao subdivisao = (Subdivisao) dados.get(position);
            holder.itemView.setTag(subdivisao);
            if (selected != null && selected instanceof Subdivisao && ((Subdivisao) selected).CodigoServico == subdivisao.CodigoServico) {
                selectedIndex = position;
            }
            descricao = subdivisao.NomeSubdivisao;

            TextView descricaoSub = holder.itemView.findViewById(R.id.descricao_sub);
            descricaoSub.setText(subdivisao.TextoExplicativo);
            // The row is expanded when it is the only entry or the selected row; a rotation of 360
            // is a full turn, so it looks the same as no rotation.
            if (dados.size() == 1 || position == selectedIndex) {
                // Uses the bound row's holder.itemView so the row being bound is expanded.
                ImageView seta = holder.itemView.findViewById(R.id.seta);
                seta.setRotation(90);
                holder.itemView.findViewById(R.id.detalhes_sub).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.selecionar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends whatever selected holds when the button is tapped, not the object
                        // bound to this row.
                        fragment.onSelectSubdivisao((Subdivisao) selected);
                    }
                });
            } else {
                holder.itemView.findViewById(R.id.detalhes_sub).setVisibility(View.GONE);
                ImageView seta = holder.itemView.findViewById(R.id.seta);
                seta.setRotation(360);
            }

            views.add(holder.itemView);
        }
        TextView nome = holder.itemView.findViewById(R.id.descricao);
        nome.setText(descricao);

        // Sets the row's selected state, which selector drawables in the layout can react to.
        holder.itemView.setSelected(position == selectedIndex);
    }

    @Override
    public int getItemCount() {
        // dados is never null here, because the constructors and postExecuteTask always assign a
        // list.
        return dados.size();
    }

    /**
     * The assunto argument is used only in subdivision mode; the two task ids tell postExecuteTask
     * which request finished.
     */
    public void doFiltro(Assunto assunto) {
        if (this.modo == CadastroSolicitacaoFiltroFragment.MODO_ASSUNTO) {
            this.fragment.getTaskService().addTask(new SolicitacaoTask(this, 656));
        } else {
            this.fragment.getTaskService().addTask(new SolicitacaoTask(this, 657, assunto));
        }
    }

    @Override
    public void postExecuteTask(Object result, int id) {
        // Results with other ids are ignored. Example: a subdivision result with one entry makes
        // that entry selected at index 0, so binding shows it expanded.
        if (id == 656 || id == 657) {
            if (result != null) {
                dados = (List<?>) result;
                if (id == 657 && dados.size() == 1) {
                    selected = dados.get(0);
                    selectedIndex = 0;
                }
            } else {
                // A null result empties the list instead of leaving the old rows.
                dados = new ArrayList<>();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void publishProgress(Object progress, AbstractTask source) {
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Keeping the previous index lets the subject branch redraw just the two rows that
            // changed.
            int oldIndex = selectedIndex;
            selectedIndex = getLayoutPosition();
            selected = view.getTag();
            if (modo == CadastroSolicitacaoFiltroFragment.MODO_ASSUNTO) {
                notifyItemChanged(selectedIndex);
                // The old row is redrawn only if one existed and it differs from the clicked row.
                if (oldIndex >= 0 && oldIndex != selectedIndex) {
                    notifyItemChanged(oldIndex);
                }
                fragment.onSelectAssunto((Assunto) selected);
            } else if (modo == CadastroSolicitacaoFiltroFragment.MODO_SUBDVISAO) {
                // Collapses the other tracked rows by editing their views directly, without
                // rebinding.
                for (View viewDetalhes : views) {
                    if (viewDetalhes != view) {
                        viewDetalhes.findViewById(R.id.detalhes_sub).setVisibility(View.GONE);
                        ImageView seta = viewDetalhes.findViewById(R.id.seta);
                        seta.setRotation(360);
                    }
                }
                // A second tap on an expanded row collapses it.
                if (view.findViewById(R.id.detalhes_sub).getVisibility() == View.VISIBLE) {
                    view.findViewById(R.id.detalhes_sub).setVisibility(View.GONE);
                    ImageView seta = view.findViewById(R.id.seta);
                    seta.setRotation(360);
                } else {
                    ImageView seta = view.findViewById(R.id.seta);
                    seta.setRotation(90);
                    view.findViewById(R.id.detalhes_sub).setVisibility(View.VISIBLE);
                }

                // The listener is set again on each click; selected is now this row's object, so
                // the button reports it.
                view.findViewById(R.id.selecionar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fragment.onSelectSubdivisao((Subdivisao) selected);
                    }
                });
            }
        }

        public ViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);
        }
    }

    /**
     * Callbacks a filter host can implement for subject and subdivision choices.
     */
    public interface FiltroAssuntoListener {
        void onSelectAssunto(Assunto assunto);

        void onSelectSubdivisao(Subdivisao subdivisao);

        void subdivisaoUnica(Subdivisao servicoSubdivisao);
    }
}
