/*
 * Shows donation categories, or in item mode the donation items whose counts the user raises and
 * lowers, in a RecyclerView. The mode given at construction picks the layout, the binding and the
 * click handling. Category rows toggle one selected category and pass it to the fragment. Item
 * rows change Total and then notify the fragment, or else the listener. doFiltrar swaps dados for
 * the name matches taken from listaOriginal and redraws. dados holds DadosImportantesResponse or
 * ItemDadoImportante objects and is cast by mode, so callers must supply the type that matches the
 * mode.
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
import br.org.galnonix.ici.curitiba156.controller.client.response.DadosImportantesResponse;
import br.org.galnonix.ici.curitiba156.controller.client.response.ItemDadoImportante;
import br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao.CadastroDoacaoFragment;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CadastroDoacaoAdapter extends RecyclerView.Adapter {

    /**
     * Unfiltered list that doFiltrar searches and falls back to; only setSubCategoria and the
     * constructor that takes a list set it, so filtering without either falls back to null.
     */
    private List<?> listaOriginal;

    /**
     * Binding, view creation and getItemPosition treat every mode value other than MODE_CATEGORIA
     * as item mode.
     */
    public static final int MODE_CATEGORIA = 1;
    public static final int MODE_SUBCATEGORIA = 2;

    /**
     * Holds the last search, upper-cased and with accents removed; doFiltrar compares the raw new
     * text against it, so re-entering text that already equals this normalized form does nothing.
     */
    public String buscar = "";
    public List<?> dados;
    private int mode;
    private CadastroDoacaoFragment fragment;
    private CadastroDoacaoAdapterListener listener;
    private DadosImportantesResponse selected;
    /**
     * When true, ViewHolder.onClick ignores every click, so rows only display data.
     */
    public boolean filtroCategorias = false;

    /**
     * Constructors that take no list leave dados null, and getItemCount reports 0 until setDados
     * or setSubCategoria supplies one.
     */
    public CadastroDoacaoAdapter(int mode, DadosImportantesResponse selected) {
        this.mode = mode;
        this.selected = selected;
    }

    public CadastroDoacaoAdapter(int mode, DadosImportantesResponse selected, boolean filtroCategorias) {
        this.mode = mode;
        this.selected = selected;
        this.filtroCategorias = filtroCategorias;
    }

    /**
     * The list is stored only when it is non-empty; the same list object becomes both dados and
     * listaOriginal, so a null or empty list leaves both null.
     */
    public CadastroDoacaoAdapter(int mode, CadastroDoacaoFragment fragment, DadosImportantesResponse selected, List dados) {
        this.mode = mode;
        this.fragment = fragment;
        this.selected = selected;
        if (dados != null && dados.size() > 0) {
            this.dados = dados;
            this.listaOriginal = dados;
        }
    }

    /**
     * mode stays 0 here, which the adapter treats as item mode, and fragment stays null, so count
     * changes reach this listener.
     */
    public CadastroDoacaoAdapter(CadastroDoacaoAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces only dados; listaOriginal keeps its earlier value, so a later doFiltrar still
     * searches and restores the older list.
     */
    public void setDados(List<?> dados) {
        this.dados = dados;
        notifyDataSetChanged();
    }

    /**
     * A null category or a missing item list yields an empty list, so the adapter shows no rows
     * and filtering has an empty base instead of null.
     */
    public void setSubCategoria(DadosImportantesResponse categoria) {
        this.selected = categoria;
        if (categoria != null && categoria.ItemDadoImportante != null) {
            this.dados = categoria.ItemDadoImportante;
            this.listaOriginal = this.dados;
        } else {
            this.dados = new ArrayList<>();
            this.listaOriginal = this.dados;
        }

        notifyDataSetChanged();
    }

    public void setDados(List<?> dados, DadosImportantesResponse selected) {
        this.dados = dados;
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (dados != null ? dados.size() : 0);
    }

    /**
     * Matches on CodigoItem in item mode or CodigoCategoria in category mode; obj must be the type
     * for the mode. Example: items with codes 5 and 9 and obj with code 9 give 1; no match gives
     * -1.
     */
    public int getItemPosition(Object obj) {
        if (mode != MODE_CATEGORIA) {
            for (int i = 0; i < getItemCount(); i++) {
                if (((ItemDadoImportante) dados.get(i)).CodigoItem ==
                        ((ItemDadoImportante) obj).CodigoItem) {
                    return i;
                }
            }

        } else {
            for (int i = 0; i < getItemCount(); i++) {
                if (((DadosImportantesResponse) dados.get(i)).CodigoCategoria ==
                        ((DadosImportantesResponse) obj).CodigoCategoria) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Tapping the selected category again clears the selection and sends null to the fragment;
     * tapping another one switches to it. The full redraw updates both the old and the new icon.
     * This calls fragment directly, so only adapters built with the fragment constructor can take
     * it.
     */
    public void selectecCategoria(DadosImportantesResponse categoria) {
        if (selected != null && categoria.CodigoCategoria == selected.CodigoCategoria) {
            selected = null;
        } else {
            selected = categoria;
        }
        notifyDataSetChanged();
        fragment.onSelectCategoria(selected);
    }

    /**
     * Items are cast to ItemDadoImportante, so this is for item mode. Example: items "Água" and
     * "Arroz" with the search "agu" give buscar "AGU", and only "Água" matches because its
     * normalized name is "AGUA".
     */
    public void doFiltrar(String nomeCategoria) {
        if (!nomeCategoria.equals(this.buscar)) {
            this.buscar = Util.removeAccents(nomeCategoria.toUpperCase());
            if (Util.temValor(nomeCategoria)) {
                List<ItemDadoImportante> validos = new ArrayList<>();
                // Filters listaOriginal when it is set, so a shorter search widens the result
                // again; otherwise the current dados is filtered.
                for (ItemDadoImportante itemDadoImportante : (List<ItemDadoImportante>) (listaOriginal != null ? listaOriginal : dados)) {
                    if (Util.removeAccents(itemDadoImportante.NomeItem).toUpperCase().contains(this.buscar)) {
                        validos.add(itemDadoImportante);
                    }
                }
                // When nothing matches, the full list is shown instead of an empty one.
                if (validos.size() > 0) {
                    dados = validos;
                } else {
                    dados = listaOriginal;
                }
            } else {
                dados = listaOriginal;
            }
            notifyDataSetChanged();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Category rows wrap their content and get 10 dp margins on both sides.
        if (mode == MODE_CATEGORIA) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_cadastro_doacao_categoria_item, parent, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = Util.dpToPx(10);
            layoutParams.rightMargin = Util.dpToPx(10);
            view.setLayoutParams(layoutParams);

        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_cadastro_doacao_subcategoria_item, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mode == MODE_CATEGORIA) {
            // The tag carries the bound object to ViewHolder.onClick. The icon variant depends on
            // whether this category's code equals the selected one's.
            DadosImportantesResponse categoria = (DadosImportantesResponse) dados.get(position);
            holder.itemView.setTag(categoria);

            TextView descricao = holder.itemView.findViewById(R.id.descricao);
            descricao.setText(categoria.getAliasCategoria());

            ImageView imagem = holder.itemView.findViewById(R.id.icone);
            imagem.setImageResource(categoria.getPictogramaCategoria(selected != null && selected.CodigoCategoria == categoria.CodigoCategoria));
        } else {
            ItemDadoImportante itemDadoImportante = (ItemDadoImportante) dados.get(position);
            holder.itemView.setTag(itemDadoImportante);

            TextView descricao = holder.itemView.findViewById(R.id.descricao);
            descricao.setText(itemDadoImportante.NomeItem);

            TextView totalDoacao = holder.itemView.findViewById(R.id.violencia);
            // Concatenating with "" passes a String, so setText does not read Total as a resource
            // id.
            totalDoacao.setText(itemDadoImportante.Total + "");
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            // In category mode the whole row listens; in item mode only the mais_um and menos_um
            // buttons do, and v's id tells them apart.
            if (!filtroCategorias) {
                if (mode == MODE_CATEGORIA) {
                    DadosImportantesResponse categoria = (DadosImportantesResponse) itemView.getTag();
                    selectecCategoria(categoria);
                } else {
                    ItemDadoImportante itemDadoImportante = (ItemDadoImportante) itemView.getTag();
                    if (fragment != null) {
                        // Stamps the item with the fragment's current category code before its
                        // count changes.
                        itemDadoImportante.categoria = fragment.categoria.CodigoCategoria;
                    }
                    // Minus acts only while Total is above zero. Example: at Total 0 a tap does
                    // nothing and sends no notification, so the count never goes negative here.
                    if (v.getId() == R.id.menos_um && itemDadoImportante.Total > 0) {
                        itemDadoImportante.Total--;
                        // Redraws only this row, then tells the host that the count changed.
                        notifyItemChanged(getAdapterPosition());
                        notificarAddRemItemDoacao();
                    } else if (v.getId() == R.id.mais_um) {
                        itemDadoImportante.Total++;
                        notifyItemChanged(getAdapterPosition());
                        notificarAddRemItemDoacao();
                    }
                }
            }
        }

        public ViewHolder(View view) {
            super(view);
            if (mode == MODE_CATEGORIA) {
                view.setOnClickListener(this);
            } else {
                view.findViewById(R.id.mais_um).setOnClickListener(this);
                view.findViewById(R.id.menos_um).setOnClickListener(this);
            }
        }
    }

    /**
     * The fragment takes precedence over the listener; with neither set, the change is not
     * reported.
     */
    private void notificarAddRemItemDoacao() {
        if (fragment != null) {
            fragment.onSelecteAddRemItemDoacao();
        } else if (listener != null) {
            listener.onSelecteAddRemItemDoacao();
        }
    }

    /**
     * Callbacks for a host used without the fragment; the adapter calls onSelecteAddRemItemDoacao
     * after each count change.
     */
    public interface CadastroDoacaoAdapterListener {
        void onSelectCategoria(DadosImportantesResponse categoria);

        void onSelecteAddRemItemDoacao();
    }
}
