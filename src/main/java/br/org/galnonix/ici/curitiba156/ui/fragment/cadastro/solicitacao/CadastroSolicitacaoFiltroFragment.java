/*
 * Runs a two-step picker for opening a request: in MODO_ASSUNTO it shows a three-column grid of
 * subjects, and in MODO_SUBDVISAO it shows a one-column list of the chosen subject's subdivisions
 * with an animated detail panel. Picking a subject replaces this fragment with a new instance in
 * subdivision mode. Picking a subdivision either pops back to "CADASTRO_SOLICITACAO" through
 * MainActivity (when fromCadastro) or opens CadastroSolicitacaoFragment. loadData queues request
 * 690, and postExecuteTask then filters the adapter. modo, fromCadastro and tipoSolicitacao travel
 * in the argument bundle, while assunto, subdivisao, loaded and the global recon list survive
 * recreation only through a JSON state file.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.response.SubdivisaoPoste;
import br.org.galnonix.ici.curitiba156.controller.task.SolicitacaoTask;
import br.org.galnonix.ici.curitiba156.model.Assunto;
import br.org.galnonix.ici.curitiba156.model.Subdivisao;
import br.org.galnonix.ici.curitiba156.model.TipoSolicitacao;
import br.org.galnonix.ici.curitiba156.model.imagemrecon.ReconServices;
import br.org.galnonix.ici.curitiba156.ui.activity.MainActivity;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.CadastroSolicitacaoFiltroAdapter;
import br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao.recon.CadastroSolicitacaoFiltroImagem;
import br.org.galnonix.ici.curitiba156.ui.fragment.custom.CadastroSolicitacaoFiltroItemDecoration;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragmento para Cadastro de Solicitação - FILTRO
 */
public class CadastroSolicitacaoFiltroFragment extends CadastroSolicitacaoFiltroImagem implements CadastroSolicitacaoFiltroAdapter.FiltroAssuntoListener {
    /**
     * Arquivo para salvar estados do Fragmento
     */
    private static final String STATE_FILE = "cadastrosolicitacaofiltro.state";
    /***********************
     * Parâmetros
     ***********************/
    /**
     * Quantidade de colunas no grid de Assuntos
     */
    private static final int COLUMNS = 3;
    /**
     * Indica o ASSUNTO selecionado
     */
    private Assunto assunto;
    /**
     * Indica a SUBDIVISÃO selecionada
     */
    private Subdivisao subdivisao;
    /**
     * Indica se veio da tela de Cadastro
     */
    private boolean fromCadastro = false;
    /**
     * Indica se o modo como entrou no componente
     */
    public int modo;

    /**
     * Lista de RecyclerView Adapter
     */
    private CadastroSolicitacaoFiltroAdapter adapter;
    /**
     * Lista de RecyclerView, para fragmentar itens em linhas
     */
    private RecyclerView recycler;
    /**
     * Indica se possui dados para evitar refazer requisições
     */
    private boolean loaded = false;
    /**
     * Layout de Detalhe
     */
    private ViewGroup painelDetalhe;
    /**
     * Layout Principal
     */
    private ViewGroup painelGeral;
    /**
     * Indica o ScrollView principal
     */
    private NestedScrollView scrollView;
    /**
     * Tag dos fragmento de Assunto
     */
    private static final String TAG_ASSUNTO = "SOLICITACAO_FILTRO_ASSUNTO";
    /**
     * Tag dos fragmento de Subdivisão
     */
    private static final String TAG_SUBDIVISAO = "SOLICITACAO_FILTRO_SUBDIVISAO";
    /**
     * Modo de Assunto
     */
    public static final int MODO_ASSUNTO = 2;
    /**
     * Modo de Subdivisão
     */
    public static final int MODO_SUBDVISAO = 3;

    /**
     * Indica o tipo de solicitação
     */
    private TipoSolicitacao tipoSolicitacao;
    /**
     * RadioGroup
     */
    private RadioGroup rgTipoSolicitacao;

    /**
     * Indica o tamanho do painel
     */
    private int heightPainel;

    /**
     * Indica se está no modo expandido
     */
    private boolean expanded;
    /**
     * Indica a largura do painel
     */
    private int widthPainel;
    /**
     * Indica por onde veio na chamada principal
     */
    public static CadastroSolicitacaoFiltroFragment newInstance(TipoSolicitacao tipoSolicitacao, Assunto assunto) {
        CadastroSolicitacaoFiltroFragment fragment = new CadastroSolicitacaoFiltroFragment();
        fragment.modo = MODO_SUBDVISAO;
        fragment.tipoSolicitacao = tipoSolicitacao;
        fragment.assunto = assunto;
        // loaded true lets loadData skip request 690 and filter straight away, as long as
        // Curitiba156.RECON_SERVCICES is non-empty; fromCadastro stays false, so a chosen
        // subdivision opens a new registration screen.
        fragment.loaded = true;
        fragment.setArguments();
        return fragment;
    }

    public static CadastroSolicitacaoFiltroFragment newInstance(TipoSolicitacao tipoSolicitacao) {
        CadastroSolicitacaoFiltroFragment fragment = new CadastroSolicitacaoFiltroFragment();
        // Subject-grid entry; loaded false makes loadData always queue request 690 the first time.
        fragment.modo = MODO_ASSUNTO;
        fragment.tipoSolicitacao = tipoSolicitacao;
        fragment.assunto = null;
        fragment.loaded = false;
        fragment.setArguments();
        return fragment;
    }

    /**
     * Indica por onde veio nas demais chamadas
     */
    public static CadastroSolicitacaoFiltroFragment newInstance(TipoSolicitacao tipoSolicitacao, Assunto assunto, Subdivisao subdivisao, int modo) {
        CadastroSolicitacaoFiltroFragment fragment = new CadastroSolicitacaoFiltroFragment();
        // Used by onSelectAssunto when coming from registration, with subdivisao null and
        // MODO_SUBDVISAO; fromCadastro true makes a later selection pop back instead of opening
        // another registration screen.
        fragment.modo = modo;
        fragment.fromCadastro = true;
        fragment.tipoSolicitacao = tipoSolicitacao;
        fragment.assunto = assunto;
        fragment.subdivisao = subdivisao;
        fragment.loaded = true;
        fragment.setArguments();
        return fragment;
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        // Only modo, fromCadastro and tipoSolicitacao come from the bundle; assunto is not carried
        // there, so after recreation it comes only from the state file below.
        Bundle fragmentArgs = super.getFragmentArgs(savedInstanceState);
        Gson gson = new Gson();
        if (fragmentArgs != null) {
            /***********************
             * Argumentos
             ***********************/
            modo = fragmentArgs.getInt("modo");
            fromCadastro = fragmentArgs.getBoolean("fromCadastro");
            tipoSolicitacao = gson.fromJson(fragmentArgs.getString("tipoSolicitacao"), TipoSolicitacao.class);
        }
        // The state file is read only on recreation; it overwrites loaded, assunto, subdivisao and
        // the global Curitiba156.RECON_SERVCICES with what onSaveInstanceState last wrote.
        if (savedInstanceState != null) {
            Map<String, Object> estado;
            estado = (Map<String, Object>) Util.readArgumentsFromFile("main/", STATE_FILE, HashMap.class, false);
            if (estado != null) {
                /***********************
                 * Estados
                 ***********************/
                String tempString;
                loaded = (boolean) estado.get("loaded");
                tempString = (String) estado.get("assunto");
                assunto = gson.fromJson(tempString, Assunto.class);
                tempString = (String) estado.get("subdivisao");
                subdivisao = gson.fromJson(tempString, Subdivisao.class);
                tempString = (String) estado.get("reconServices");
                // The TypeToken keeps the generic element type, so Gson builds ReconServices
                // objects rather than generic maps inside the list.
                Type tipo = new TypeToken<List<ReconServices>>() {
                }.getType();
                Curitiba156.RECON_SERVCICES = gson.fromJson(tempString, tipo);
            }
        }
        return fragmentArgs;
    }

    @Override
    protected void getLayoutField(View view) {
        // Only the subdivision layout uses the scroll view and panels; in subject mode these
        // fields stay null, so setViewEvent, subdivisaoUnica and setSubdivisaoDetalhe depend on
        // modo being MODO_SUBDVISAO.
        if (modo == MODO_SUBDVISAO) {
            scrollView = view.findViewById(R.id.scrollView);
            painelGeral = scrollView.findViewById(R.id.painel_geral);
            painelDetalhe = painelGeral.findViewById(R.id.painel_detalhe);
        }
    }

    @Override
    public String getTAG() {
        // Every modo other than MODO_ASSUNTO, including values passed to the four-argument
        // factory, gets the subdivision tag.
        return modo == MODO_ASSUNTO ? TAG_ASSUNTO : TAG_SUBDIVISAO;
    }

    @Override
    protected void loadData() {
        // Fetches when not loaded or when the global recon list is null or empty. For example, a
        // restored state with loaded true but an empty list still queues request 690. Otherwise it
        // filters the adapter built in setLayoutView by the current assunto.
        if (!loaded || (Curitiba156.RECON_SERVCICES == null || Curitiba156.RECON_SERVCICES.size() == 0)) {
            /**
             * Busca os dados
             */
            getTaskService().addTask(new SolicitacaoTask(this, 690));
        } else {
            /**
             * Já baixado, faz a filtragem
             */
            adapter.doFiltro(assunto);
        }
    }

    /**
     * Evento de clique
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selecionar:
                // Same routing as onSelectSubdivisao, applied to whatever subdivision is currently
                // held in the field.
                if (subdivisao != null) {
                    if (fromCadastro) {
                        /**
                         * Vem do Cadastro, PopBack para ele levando as informações selecionadas
                         */
                        ((MainActivity) activity).setAssunto(assunto);
                        ((MainActivity) activity).setSubdivisao(subdivisao);
                        activity.popFragmentToTag("CADASTRO_SOLICITACAO");
                    } else {
                        SubdivisaoPoste subdivisaoPoste = Curitiba156.SUBDIVISAO_POSTE;
                        // The pole match and the final else build the same
                        // CadastroSolicitacaoFragment; the donation check is reached only when the
                        // pole code does not match.
                        if (subdivisaoPoste != null && subdivisaoPoste.CodigoServico == subdivisao.CodigoServico) {
                            CadastroSolicitacaoFragment fragment = CadastroSolicitacaoFragment.newInstance(tipoSolicitacao, assunto, subdivisao, false);
                            activity.replaceFragment(fragment);
                        } else {
                            if (Curitiba156.SUBDIVISAO_DOACAO.CodigoServico == subdivisao.CodigoServico) {
                                // The donation subdivision never opens registration from here; the
                                // user is told to use the home screen instead.
                                showLongToast("Selecione Doações na tela inicial.");
                            } else {
                                /**
                                 * Vai para a tela de Cadastro
                                 */
                                CadastroSolicitacaoFragment fragment = CadastroSolicitacaoFragment.newInstance(tipoSolicitacao, assunto, subdivisao, false);
                                activity.replaceFragment(fragment);
                            }
                        }
                    }
                } else {
                    showLongToast("Selecione a subdivisão.");
                }
                break;
            case R.id.icone_selecionado:
                // Clears only the field; nothing here hides the detail panel or changes the
                // adapter selection.
                subdivisao = null;
                break;
            case R.id.image_recon:
                // This id gets a listener only in subject mode when not coming from registration
                // (see setViewEvent).
                showDialogImageCapture();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call runs for its side effects; its returned view is ignored, and this layout
        // is inflated instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_cadastro_solicitacao_filtro, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        /***********************
         * Estados
         ***********************/
        Gson gson = new Gson();
        // assunto and subdivisao are stored as JSON text. Gson writes a null object as the text
        // null, and fromJson turns that back into null on restore.
        Map<String, Object> estados = new HashMap<>(4);
        estados.put("loaded", loaded);
        estados.put("assunto", gson.toJson(assunto));
        estados.put("subdivisao", gson.toJson(subdivisao));
        estados.put("reconServices", gson.toJson(Curitiba156.RECON_SERVCICES));
        // Same folder and file name that getFragmentArgs reads, so only the latest save of this
        // fragment survives.
        Util.saveArgumentsToFile("main/", STATE_FILE, estados);
    }

    /**
     * Evento de Clique no item de Assunto
     */
    @Override
    public void onSelectAssunto(Assunto assunto) {
        // Stores the subject before routing, so a later state save writes the subject just picked.
        this.assunto = assunto;
        // Subject code 33 leaves this flow for FiltroDoacaoFragment, which is added under
        // TAG_ASSUNTO, instead of going to the subdivision step.
        if (assunto.CodigoAssunto == 33) {
            FiltroDoacaoFragment fragment = FiltroDoacaoFragment.newInstance();
            activity.replaceFragment(fragment, TAG_ASSUNTO);
        } else if (fromCadastro) {
            /**
             * Vai para o modo 3, Subdvisão
             */
            CadastroSolicitacaoFiltroFragment fragment = newInstance(tipoSolicitacao, assunto, null, MODO_SUBDVISAO);
            activity.replaceFragment(fragment);
        } else {
            /**
             * Vai para o modo 3, Subdvisão
             */
            CadastroSolicitacaoFiltroFragment fragment = newInstance(tipoSolicitacao, assunto);
            activity.replaceFragment(fragment);
        }
    }

    /**
     * Evento de Clique no item de Subdivisão
     */
    @Override
    public void onSelectSubdivisao(Subdivisao subdivisao) {
        // Assigned before the null check, so a null argument clears the selection and then shows
        // the prompt toast.
        this.subdivisao = subdivisao;
        if (subdivisao != null) {
            if (fromCadastro) {
                /**
                 * Vem do Cadastro, PopBack para ele levando as informações selecionadas
                 */
                ((MainActivity) activity).setAssunto(assunto);
                ((MainActivity) activity).setSubdivisao(this.subdivisao);
                // Pops back to the registration screen, which reads the subject and subdivision
                // from MainActivity.
                activity.popFragmentToTag("CADASTRO_SOLICITACAO");
            } else {
                SubdivisaoPoste subdivisaoPoste = Curitiba156.SUBDIVISAO_POSTE;
                // Same three-way routing as the selecionar click: pole match, donation block,
                // otherwise registration.
                if (subdivisaoPoste != null && subdivisaoPoste.CodigoServico == subdivisao.CodigoServico) {
                    CadastroSolicitacaoFragment fragment = CadastroSolicitacaoFragment.newInstance(tipoSolicitacao, assunto, subdivisao, false);
                    activity.replaceFragment(fragment);
                } else {
                    if (Curitiba156.SUBDIVISAO_DOACAO.CodigoServico == subdivisao.CodigoServico) {
                        showLongToast("Selecione Doações na tela inicial.");
                    } else {
                        /**
                         * Vai para a tela de Cadastro
                         */
                        CadastroSolicitacaoFragment fragment = CadastroSolicitacaoFragment.newInstance(tipoSolicitacao, assunto, subdivisao, false);
                        activity.replaceFragment(fragment);
                    }
                }
            }
        } else {
            showLongToast("Selecione a subdivisão.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is set by CadastroSolicitacaoFiltroImagemFragment's nova_foto button; it is not
        // reset here, so the dialog opens on every start while it stays true.
        if (((MainActivity) activity).getNovaFoto()) {
            showDialogImageCapture();
        }
    }

    @Override
    public synchronized void postExecuteTask(Object data, int requestCode) {
        // Only request 690 is handled here. A null or non-Boolean result returns to the main
        // screen, while any Boolean, true or false, counts as success.
        if (requestCode != 690) {
            super.postExecuteTask(data, requestCode);
        } else {
            if (data == null || !(data instanceof Boolean)) {
                showLongToast("Não foi possível atualizar alguns parametros do sistema.");
                activity.popToMain();
            } else {
                // Marks data as loaded, so a later loadData filters directly while the global
                // recon list is non-empty.
                loaded = true;
                adapter.doFiltro(assunto);
            }
        }
    }

    @Override
    protected void setFragmentArguments(Bundle args) {
        Gson gson = new Gson();
        // Only these three values go into the bundle, and getFragmentArgs reads back exactly these
        // keys.
        args.putInt("modo", modo);
        args.putBoolean("fromCadastro", fromCadastro);
        args.putString("tipoSolicitacao", gson.toJson(tipoSolicitacao));
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        setTitle("Abrir Pedido");
        if (modo == MODO_ASSUNTO) {
            /**
             * MODO_ASSUNTO ASSUNTO
             */
            MainActivity mainActivity = (MainActivity) activity;
            // Set by the image fragment's categoria or nova_foto buttons; clears both selections
            // so the grid starts with nothing chosen. The flag is not reset here.
            if (mainActivity.getNovaCategoria()) {
                assunto = null;
                subdivisao = null;
            }
            // From registration the image-recognition panel is hidden; otherwise the action bar's
            // back icon becomes the menu icon, since this is the flow's entry screen.
            if (fromCadastro) {
                view.findViewById(R.id.painel_imagem).setVisibility(View.GONE);
            } else {
                ImageView icoVoltar = actionBar.findViewById(R.id.icone_voltar);
                icoVoltar.setImageResource(R.drawable.icn_menu);
            }
            TextView message = view.findViewById(R.id.mensagem);
            message.setText("Selecione o serviço");
            // The adapter receives assunto, which may be null here.
            adapter = new CadastroSolicitacaoFiltroAdapter(this, assunto);
            recycler = view.findViewById(R.id.recyclerView);
            recycler.setHasFixedSize(true);
            recycler.setLayoutManager(new GridLayoutManager(activity, COLUMNS));
            recycler.addItemDecoration(new CadastroSolicitacaoFiltroItemDecoration(COLUMNS));
            recycler.setAdapter(adapter);
        } else {
            /**
             * MODO_SUBDVISAO SUBDIVISAO
             */
            view.findViewById(R.id.painel_imagem).setVisibility(View.GONE);
            view.findViewById(R.id.painel_geral).setVisibility(View.GONE);
            view.findViewById(R.id.recyclerViewSubdivisao).setVisibility(View.VISIBLE);
            view.findViewById(R.id.box_subdivisao).setVisibility(View.VISIBLE);
            TextView assuntoSelecionado = view.findViewById(R.id.assunto_selecionado);
            // Needs a non-null assunto in subdivision mode, and every shown caller for that mode
            // passes one.
            assuntoSelecionado.setText(assunto.NomeAssunto);

            // Sets the separator to 3 px tall and full width with zero margins; the list also gets
            // a right padding of -5 px.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3);
            ViewGroup.MarginLayoutParams margins = lp;
            margins.setMargins(0, 0, 0, 0);
            View view1 = view.findViewById(R.id.viewSeparador);
            view1.setLayoutParams(lp);
            view.findViewById(R.id.recyclerViewSubdivisao).setPadding(0, 0, -5, 0);
            int resourse = assunto.getIconeAssunto(false);
            ImageView icoAssunto = view.findViewById(R.id.icone_assunto_sub);
            icoAssunto.setImageResource(resourse);
            TextView message = view.findViewById(R.id.mensagem);
            message.setText("Selecione o tipo de serviço");
            // One column, built with both the subject and any subdivision carried in from
            // registration.
            adapter = new CadastroSolicitacaoFiltroAdapter(this, assunto, subdivisao);
            recycler = view.findViewById(R.id.recyclerViewSubdivisao);
            recycler.setHasFixedSize(true);
            recycler.setLayoutManager(new GridLayoutManager(activity, 1));
            recycler.addItemDecoration(new CadastroSolicitacaoFiltroItemDecoration(1));
            recycler.setAdapter(adapter);
        }
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        if (modo == MODO_SUBDVISAO) {
            // Uses painelDetalhe, which getLayoutField resolves only in subdivision mode.
            painelDetalhe.findViewById(R.id.selecionar).setOnClickListener(this);
            painelDetalhe.findViewById(R.id.icone_selecionado).setOnClickListener(this);
        } else {
            if (!fromCadastro) {
                /**
                 * Reconhecimento de Imagem
                 */
                view.findViewById(R.id.image_recon).setOnClickListener(this);
            }
        }
    }

    /**
     * Trata o caso de uma única Subdivisão
     */
    @Override
    public void subdivisaoUnica(Subdivisao subdivisao) {
        // Takes the single subdivision as the selection: it hides the list and the delimiter, then
        // opens the detail panel.
        this.subdivisao = subdivisao;
        /**
         * Trata o Recycler
         */
        recycler.setVisibility(View.GONE);
        /**
         * Trata o Detalhe
         */
        painelDetalhe.findViewById(R.id.delimitador).setVisibility(View.GONE);
        // Removing the listener means the only subdivision cannot be cleared through the selected
        // icon.
        painelDetalhe.findViewById(R.id.icone_selecionado).setOnClickListener(null);
        setSubdivisaoDetalhe();
    }

    /**
     * Carrega a subdivisão no Detalhe
     */
    private synchronized void setSubdivisaoDetalhe() {
        // The width is computed lazily as painelGeral's width minus 20 dp. While painelGeral has
        // no width yet, the value stays at or below zero and is recomputed on the next call.
        if (widthPainel <= 0) {
            widthPainel = painelGeral.getWidth() - Util.dpToPx(20);
        }
        if (subdivisao != null) {
            /**
             * Exibir dados ao selecionar registro
             */
            TextView nomeSubdivisao = painelDetalhe.findViewById(R.id.subdivisao);
            nomeSubdivisao.setText(subdivisao.NomeSubdivisao);
            ImageView image = painelDetalhe.findViewById(R.id.icone_selecionado);
            image.setImageResource(assunto.getIconeAssunto(false));
            // Trimmed so leading and trailing whitespace does not add lines to the measured
            // height.
            String texto = subdivisao.TextoExplicativo.trim();
            TextView texto_explicativo = painelDetalhe.findViewById(R.id.textoExplicativo);
            texto_explicativo.setText(texto);
            scrollView.smoothScrollTo(painelGeral.getRight(), painelGeral.getTop());
            // expanded keeps the open animation from replaying; while it is already open, only the
            // texts and icon change.
            if (!expanded) {
                expanded = true;
                // StaticLayout measures the explanatory text's pixel height at widthPainel with
                // the view's own paint, before the view is laid out, so the animation knows its
                // target height.
                Layout layout = new StaticLayout(texto, texto_explicativo.getPaint(), widthPainel, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                int heightTextView = layout.getHeight();

                /**
                 * Animação para exibir o painel
                 */
                ValueAnimator va = ValueAnimator.ofInt(0, heightTextView + (heightPainel > 0 ? heightPainel : Util.dpToPx(210))).setDuration(500);
                va.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Starts transparent and visible so the alpha fade below runs together
                        // with the height growth.
                        painelDetalhe.setAlpha(0);
                        painelDetalhe.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After the animation the fixed pixel height is replaced by WRAP_CONTENT,
                        // so later text changes resize the panel on their own.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        painelDetalhe.setLayoutParams(lp);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        // Each frame changes the existing params' height and requests layout so
                        // the parent re-measures.
                        painelDetalhe.getLayoutParams().height = value;
                        painelDetalhe.requestLayout();
                    }
                });
                va.start();
                painelDetalhe.animate().alpha(1f).setDuration(500);
            }
        } else {
            /**
             * Limpar dados ao deselecionar registro
             */
            adapter.unSelect();
            expanded = false;
            int height = painelDetalhe.getHeight();
            // heightPainel is learned once as the panel's height minus the text view's height, for
            // example 600 - 180 = 420 px, and the next expand reuses it.
            if (heightPainel <= 0) {
                TextView texto_explicativo = painelDetalhe.findViewById(R.id.textoExplicativo);
                heightPainel = height - texto_explicativo.getHeight();
            }
            /**
             * Animação para ocultar o painel
             */
            ValueAnimator va = ValueAnimator.ofInt(height, 0).setDuration(500);
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    painelDetalhe.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    painelDetalhe.getLayoutParams().height = value;
                    painelDetalhe.requestLayout();
                }
            });
            va.start();
            // Fades out together with the height collapse.
            painelDetalhe.animate().alpha(0).setDuration(500);
        }
    }

    /**
     * Evento de chamada da Câmera para reconhecimento de imagem
     */
    private void showDialogImageCapture() {
        // Sets the path with Util.setPath before showing the base class's capture dialog with this
        // fragment passed in.
        Util.setPath(null, 2, true);
        getDialogImageCapture(this).show();
    }
}
