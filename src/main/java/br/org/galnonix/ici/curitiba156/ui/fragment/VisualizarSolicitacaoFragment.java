/*
 * Shows one request (Solicitacao) in detail and offers the actions its status allows. The request
 * comes in through newInstance; setLayoutView may draw it at once, and loadData queues task 633,
 * whose result in postExecuteTask replaces the request and redraws it through
 * setDetalheSolicitacao and setSolicitacaoInfo. setSolicitacaoInfo hides every action panel and
 * then reveals buttons according to SituacaoSolicitacao. Those buttons embed a
 * ComplementarSolicitacaoFragment through showPainelMensagem, and onBackPressed closes it again.
 * Accepting the answer runs a dialog and task 604, then opens either the satisfaction survey or a
 * return path chosen by ORIGEM. The request (as Gson JSON) and the panel and load flags are saved
 * in onSaveInstanceState and restored in getFragmentArgs.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.task.SolicitacaoTask;
import br.org.galnonix.ici.curitiba156.controller.task.UsuarioTask;
import br.org.galnonix.ici.curitiba156.model.Complementacao;
import br.org.galnonix.ici.curitiba156.model.RespostaDadoImportante;
import br.org.galnonix.ici.curitiba156.model.SituacaoSolicitacao;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.BaseFragment156;
import br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao.PesquisaSatisfacaoFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.custom.ImagemSlider;
import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.controller.util.DataUtil;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class VisualizarSolicitacaoFragment extends BaseFragment156 {
    /**
     * ORIGEM_LISTA and ORIGEM_MAPA both make voltar pop a single fragment; ORIGEM_MAIN, like any
     * other value, pops back to the fragment tagged MAIN.
     */
    public static final int ORIGEM_LISTA = 0;
    public static final int ORIGEM_MAPA = 1;
    public static final int ORIGEM_MAIN = 2;
    private static final String TAG = "VISUALIZAR_SOLICITACAO";
    private Solicitacao solicitacao;
    /**
     * Defaults to ORIGEM_LISTA and is overwritten by newInstance. getFragmentArgs reads it back
     * from the arguments Bundle, so it survives recreation without being written in
     * onSaveInstanceState.
     */
    private int ORIGEM = ORIGEM_LISTA;

    /**
     * Set by the dialog in askPesquisaSatisfacao and read when task 604 completes, to choose
     * between the survey and leaving the screen.
     */
    private boolean pesquisaSatisfacao;
    private Button concordo;
    private Button nConcordo;
    private Button finalizar;
    private NestedScrollView scrollView;
    private int cor;
    /**
     * True while a message panel opened with cancelar=true is showing. onBackPressed then closes
     * the panel instead of leaving, and setSolicitacaoInfo reopens it with tipoMensagem after a
     * redraw.
     */
    private boolean cancelando;
    private int tipoMensagem;
    /**
     * Set when a message panel opens on a FaltaDados request, so that onBackPressed also restores
     * the complement button panel.
     */
    private boolean editando;
    /**
     * Becomes true whenever setDetalheSolicitacao runs. It gates the cancel button for EmAndamento
     * and lets loadData skip the fetch on later calls.
     */
    private boolean detalhesOk;
    /**
     * When true, the first draw waits for task 633 instead of using the request passed to
     * newInstance.
     */
    private boolean carregarSolicitacao;

    /**
     * setFragmentArguments writes only ORIGEM into the arguments, so the request and flags set
     * here live only in fields until onSaveInstanceState writes them.
     */
    public static VisualizarSolicitacaoFragment newInstance(Solicitacao solicitacao, boolean carregarSolicitacao, int ORIGEM) {
        VisualizarSolicitacaoFragment visualizarSolicitacaoFragment = new VisualizarSolicitacaoFragment();
        visualizarSolicitacaoFragment.solicitacao = solicitacao;
        visualizarSolicitacaoFragment.cancelando = false;
        visualizarSolicitacaoFragment.carregarSolicitacao = carregarSolicitacao;
        visualizarSolicitacaoFragment.ORIGEM = ORIGEM;
        visualizarSolicitacaoFragment.setArguments();
        return visualizarSolicitacaoFragment;
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle args = super.getFragmentArgs(savedInstanceState);
        // ORIGEM is always taken from the arguments; the remaining state exists only when the
        // fragment is being recreated.
        ORIGEM = args.getInt("ORIGEM");
        if (savedInstanceState != null) {
            cancelando = savedInstanceState.getBoolean("cancelando");
            tipoMensagem = savedInstanceState.getInt("tipoMensagem");
            editando = savedInstanceState.getBoolean("editando");
            detalhesOk = savedInstanceState.getBoolean("detalhesOk");
            // The request is rebuilt from the JSON string written in onSaveInstanceState, so this
            // is a new object, not the one given to newInstance.
            solicitacao = new Gson().fromJson(savedInstanceState.getString("solicitacao"), Solicitacao.class);
            carregarSolicitacao = savedInstanceState.getBoolean("carregarSolicitacao");
        }
        return args;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read in getFragmentArgs; the request is stored as a Gson JSON
        // string.
        outState.putBoolean("detalhesOk", detalhesOk);
        outState.putBoolean("carregarSolicitacao", carregarSolicitacao);
        outState.putString("solicitacao", new Gson().toJson(solicitacao));
        outState.putBoolean("cancelando", cancelando);
        outState.putInt("tipoMensagem", tipoMensagem);
        outState.putBoolean("editando", editando);
    }

    @Override
    public void setFragmentArguments(Bundle args) {
        args.putInt("ORIGEM", ORIGEM);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void getLayoutField(View mainView) {
        // setViewEvent and the delayed scroll and focus runnables use these fields, so they depend
        // on this lookup having run first.
        scrollView = (NestedScrollView) mainView.findViewById(R.id.scrollView);
        concordo = (Button) mainView.findViewById(R.id.btn_concordo);
        nConcordo = (Button) mainView.findViewById(R.id.btn_nconcordo);
        finalizar = (Button) mainView.findViewById(R.id.btn_finalizar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_visualizar_solicitacao, container, false);
    }

    @Override
    public void setViewEvent(View mainView, Bundle savedInstanceState) {
        // Every click routes to onClick in this fragment, which dispatches by view id.
        mainView.findViewById(R.id.btn_cancelar).setOnClickListener(this);
        mainView.findViewById(R.id.btn_complementar).setOnClickListener(this);
        concordo.setOnClickListener(this);
        nConcordo.setOnClickListener(this);
        finalizar.setOnClickListener(this);
        mainView.findViewById(R.id.foto1).setOnClickListener(this);
        mainView.findViewById(R.id.foto2).setOnClickListener(this);
    }

    @Override
    public void setLayoutView(View mainView, Bundle savedInstanceState) {
        setTitle("Detalhes do Pedido");
        actionBar.findViewById(R.id.extra_bar).setVisibility(View.VISIBLE);
        nConcordo.setActivated(true);
        mainView.findViewById(R.id.btn_cancelar).setActivated(true);
        // Draws at once from the request passed in. When carregarSolicitacao is true, drawing
        // waits until task 633 returns in postExecuteTask.
        if (!carregarSolicitacao) {
            setSolicitacaoInfo(mainView, solicitacao, true);
        }
    }

    private void getDetalhes() {
        // The result arrives in postExecuteTask under id 633, which replaces the request with the
        // fetched one.
        getTaskService().addTask(new SolicitacaoTask(this, 633, Long.valueOf(solicitacao.ProtocoloSolicitacao)));
    }

    private void setDetalheSolicitacao() {
        // Set before drawing, because setSolicitacaoInfo shows the cancel button for EmAndamento
        // only when detalhesOk is true.
        detalhesOk = true;
        // True when either slot has an image field with a value but temFoto reports that photo
        // unavailable. For example, Imagem2 set and temFoto(1) false queues task 19, and its
        // non-String result rebuilds the slider.
        boolean fotoNull = (Util.temValor(solicitacao.Imagem1) && !solicitacao.temFoto(0)) || (Util.temValor(solicitacao.Imagem2) && !solicitacao.temFoto(1));
        if (fotoNull) {
            getTaskService().addTask(new UsuarioTask(this, 19, "Atualizando informações...", solicitacao));
        }
        carregarSolicitacao = false;
        setSolicitacaoInfo(getView(), solicitacao, false);
    }

    /**
     * Redraws the whole detail view from s and can be called repeatedly, since it resets panel
     * visibility and rebuilds the dynamic list each time; a null mainView falls back to getView().
     */
    protected void setSolicitacaoInfo(View mainView, Solicitacao s, boolean setSlider) {
        if (mainView == null) {
            mainView = getView();
        }
        // Top margin in pixels for the status label: 50 when the photo icon is visible, otherwise
        // 0.
        int margemTop = 0;

        SituacaoSolicitacao situacaoSolicitacao = s.getSituacao();

        cor = situacaoSolicitacao.getColor();

        TextView status = (TextView) mainView.findViewById(R.id.status_detalhe);
        status.setText(situacaoSolicitacao.descricao);
        GradientDrawable bgStatus = (GradientDrawable) status.getBackground();
        // Recolors the label's background in place. The background must be a GradientDrawable, or
        // the cast fails.
        bgStatus.setColor(cor);

        mainView.findViewById(R.id.painel_status).setVisibility(View.GONE);
        mainView.findViewById(R.id.seta).setVisibility(View.GONE);
        mainView.findViewById(R.id.sigiloso).setVisibility(s.Sigiloso ? View.VISIBLE : View.GONE);
        mainView.findViewById(R.id.origem).setVisibility(View.VISIBLE);


        if (s.temFoto(0)) {
            mainView.findViewById(R.id.icon_fotoSolicitacao).setVisibility(View.VISIBLE);
            margemTop = 50;
        } else {
            mainView.findViewById(R.id.icon_fotoSolicitacao).setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margemTop, 0, 0);
        status.setLayoutParams(params);

        // Origin icon and text are only updated when Origem is set; otherwise the layout keeps its
        // existing values.
        if (s.Origem != null) {
            ((ImageView)mainView.findViewById(R.id.icone_origem)).setImageResource(s.getIconOrigem(s.Origem));
            ((TextView)mainView.findViewById(R.id.txt_origem)).setText(s.getTextOrigem(s.Origem));
        }
        ((ImageView)mainView.findViewById(R.id.icone_assunto)).setImageResource(s.Assunto.getIconeSubDivisao(false));
        ((TextView) mainView.findViewById(R.id.data)).setText(DataUtil.getData(s.DataAbertura));
        ((TextView) mainView.findViewById(R.id.cdSolicitacao)).setText(""+s.ProtocoloSolicitacao);
        ((TextView) mainView.findViewById(R.id.dsAssunto)).setText(s.Assunto.NomeAssunto+" / "+s.Assunto.NomeSubdivisao);

        // Formats the address as type, street, number and district. For example, TipoLogradouro
        // "R", Logradouro "A", Numero 10 and Bairro "B" give "R A, 10 - B"; a null type or an
        // empty district drops that part. Endereco must be non-null, and so must its Bairro when
        // Logradouro has a value.
        if (Util.temValor(s.Endereco.Logradouro)) {
            String endereco = (s.Endereco.TipoLogradouro != null ? s.Endereco.TipoLogradouro+" " : "") + s.Endereco.Logradouro + ", " +  s.Endereco.Numero;
            endereco += Util.temValor(s.Endereco.Bairro.Nome) ? " - "+ s.Endereco.Bairro.Nome : "";
            ((TextView) mainView.findViewById(R.id.dsEndereco)).setText(endereco);
        } else {
            ((TextView) mainView.findViewById(R.id.dsEndereco)).setText("Não identificado");
        }
        ((TextView) mainView.findViewById(R.id.descricao)).setText(s.Descricao);

        // The answer panel appears only when DataResposta has a value. Its title line is hidden
        // when OrgaoResponsavel is empty.
        if (Util.temValor(s.DataResposta)) {
            View resposta = mainView.findViewById(R.id.painel_resposta);
            resposta.setVisibility(View.VISIBLE);
            LinearLayout item = (LinearLayout) resposta.findViewById(R.id.resposta);
            ((TextView) item.findViewById(R.id.data)).setText(DataUtil.getDataVisualizacao(s.DataResposta));
            String txt = s.Resposta + "";
            TextView titulo = (TextView) item.findViewById(R.id.titulo);
            if (Util.temValor(s.OrgaoResponsavel)) {
                titulo.setVisibility(View.VISIBLE);
                titulo.setText(s.OrgaoResponsavel);
            } else {
                titulo.setVisibility(View.GONE);
            }
            ((TextView) item.findViewById(R.id.texto)).setText(txt);
        } else {
            mainView.findViewById(R.id.painel_resposta).setVisibility(View.GONE);
        }

        // Every action panel is hidden first, so each redraw starts from the same state and only
        // the status branch below reveals what applies.
        mainView.findViewById(R.id.painel_dadoimportante).setVisibility(View.GONE);
        mainView.findViewById(R.id.painel_botao).setVisibility(View.GONE);
        mainView.findViewById(R.id.painel_botao_complementar).setVisibility(View.GONE);
        mainView.findViewById(R.id.painel_fechar).setVisibility(View.GONE);
        mainView.findViewById(R.id.painel_mensagem_container).setVisibility(View.GONE);

        mainView.findViewById(R.id.btn_cancelar).setVisibility(View.GONE);
        mainView.findViewById(R.id.btn_complementar).setVisibility(View.GONE);


        // An in-progress request that already carries cancellation data gets a type 4 message
        // panel opened with cancelar=false. Back navigation then leaves the screen instead of
        // closing the panel, and no action buttons show.
        if (situacaoSolicitacao == SituacaoSolicitacao.EmAndamento && (Util.temValor(s.DataCancelamento) || Util.temValor(s.MotivoCancelamento))) {
            showPainelMensagem(false, 4, mainView);
        } else if (situacaoSolicitacao == SituacaoSolicitacao.EmAndamento) {
            if (detalhesOk) {
                mainView.findViewById(R.id.painel_botao).setVisibility(View.VISIBLE);
                mainView.findViewById(R.id.btn_cancelar).setVisibility(View.VISIBLE);
            }
        } else if (situacaoSolicitacao == SituacaoSolicitacao.FaltaDados) {
            mainView.findViewById(R.id.painel_botao_complementar).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.btn_complementar).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.painel_botao).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.btn_cancelar).setVisibility(View.VISIBLE);
        } else if (situacaoSolicitacao == SituacaoSolicitacao.Respondido) {
            mainView.findViewById(R.id.painel_botao).setVisibility(View.VISIBLE);
            // PermiteDevolucao decides which one of painel_fechar and painel_finalizar is visible.
            if (s.PermiteDevolucao) {
                mainView.findViewById(R.id.painel_fechar).setVisibility(View.VISIBLE);
                mainView.findViewById(R.id.painel_finalizar).setVisibility(View.GONE);
            } else {
                mainView.findViewById(R.id.painel_fechar).setVisibility(View.GONE);
                mainView.findViewById(R.id.painel_finalizar).setVisibility(View.VISIBLE);
            }
        } else if (situacaoSolicitacao == SituacaoSolicitacao.Concluido) {
            // Concluido forces the answer panel visible even when DataResposta has no value.
            mainView.findViewById(R.id.painel_resposta).setVisibility(View.VISIBLE);
        }

        if (s.RespostasDadoImportante != null && s.RespostasDadoImportante.size() > 0) {
            LinearLayout listaDadosImportantes = (LinearLayout) mainView.findViewById(R.id.dados_importantes);
            // Cleared first so that repeated redraws do not stack duplicate rows.
            listaDadosImportantes.removeAllViews();
            LayoutInflater inflater = activity.getLayoutInflater();
            for (RespostaDadoImportante item : s.RespostasDadoImportante) {
                // With a null parent, the layout attributes on the item's root are dropped, and
                // addView supplies default LinearLayout params.
                LinearLayout row = (LinearLayout) inflater.inflate(R.layout.fragment_visualizar_solicitacao_dadoimportante_item, null);
                ((TextView) row.findViewById(R.id.dadoImportante)).setText(item.DadoImportante);
                ((TextView) row.findViewById(R.id.descricao)).setText(item.Descricao);
                listaDadosImportantes.addView(row);
            }
            mainView.findViewById(R.id.painel_dadoimportante).setVisibility(View.VISIBLE);
        }

        // Reopens the message panel of the same type after recreation or redraw when one was open.
        if (cancelando) {
            showPainelMensagem(true, tipoMensagem, mainView);
        }

        // The slider is rebuilt on every redraw from the field solicitacao, not from the parameter
        // s.
        setImagemSlider(mainView);

    }

    private void setImagemSlider(View view) {
        ImagemSlider imagemSlider = (ImagemSlider) view.findViewById(R.id.imagem);
        // Reset to empty, so a request without a first photo shows none; photos are gathered only
        // when slot 0 has one.
        imagemSlider.imagens = new Uri[0];
        if (solicitacao.temFoto(0)) {
            List<Uri> fotoList = new ArrayList<Uri>(0);
            // Collects at most two URIs and skips nulls. With slot 0 present and slot 1 null, the
            // slider gets one image.
            for (int i = 0; i < 2; i++) {
                Uri foto = solicitacao.getFotoUri(i, true);
                if (foto != null) {
                    fotoList.add(foto);
                }
            }
            imagemSlider.imagens = fotoList.toArray(new Uri[fotoList.size()]);
        }
        imagemSlider.setFoto();
    }

    /**
     * Records the panel state used by redraws and back handling, then embeds a fresh
     * ComplementarSolicitacaoFragment of type tipo into painel_mensagem, replacing any earlier
     * one. It is synchronized with onBackPressed because both change cancelando.
     */
    private synchronized void showPainelMensagem(boolean cancelar, final int tipo, View view) {
        cancelando = cancelar;
        tipoMensagem = tipo;
        if (view == null) {
            view = getView();
        }

        view.findViewById(R.id.painel_mensagem_container).setVisibility(View.VISIBLE);
        view.findViewById(R.id.painel_botao).setVisibility(View.GONE);
        view.findViewById(R.id.painel_botao_complementar).setVisibility(View.GONE);
        // For FaltaDados the button panels are shown again and editando is set, so back can
        // restore the complement panel. For the cancel and complement buttons, onClick hides these
        // panels again right after.
        if (solicitacao.getSituacao() == SituacaoSolicitacao.FaltaDados) {
            view.findViewById(R.id.painel_botao).setVisibility(View.VISIBLE);
            view.findViewById(R.id.painel_botao_complementar).setVisibility(View.VISIBLE);
            editando = true;
        }
        final ComplementarSolicitacaoFragment fragment = ComplementarSolicitacaoFragment.newInstance(this, solicitacao, tipo);
        replaceChildFragmentNoStack(R.id.painel_mensagem, fragment);

        // Focus is requested 200 ms later, giving the child fragment time to create its view;
        // mensagem is checked because it may still be null.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fragment.mensagem != null) {
                    fragment.mensagem.requestFocus();
                }
            }
        }, 200);
    }

    /**
     * Posts the scroll 200 ms later, so it runs on a later pass of the UI thread, after the
     * calling code has finished changing the layout.
     */
    public void scroolToBottom() {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(130);
            }
        }, 200);
    }

    @Override
    protected void loadData() {
        // The first load queues task 681 and then task 633, and drawing waits for 633 in
        // postExecuteTask. Once details are loaded, later calls redraw from the stored request
        // without fetching.
        if (!detalhesOk) {
            getTaskService().addTask(new SolicitacaoTask(this, 681, Long.valueOf(solicitacao.ProtocoloSolicitacao)));
            getDetalhes();
            return;
        }
        setDetalheSolicitacao();
    }

    @Override
    public synchronized void onBackPressed() {
        // Only a panel opened with cancelar=true is closed here. The child fragment is popped and
        // the main button panel returns, plus the complement panel when editando was set.
        if (cancelando) {
            cancelando = false;
            popChildFragment();
            View view = getView();
            view.findViewById(R.id.painel_mensagem_container).setVisibility(View.GONE);
            view.findViewById(R.id.painel_botao).setVisibility(View.VISIBLE);
            if (editando) {
                editando = false;
                view.findViewById(R.id.painel_botao_complementar).setVisibility(View.VISIBLE);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Agreeing and finalizing both lead to the same dialog and then to task 604.
            case R.id.btn_concordo:
            case R.id.btn_finalizar:
                askPesquisaSatisfacao();
                break;
            // Each button opens the message panel with its own type: 2 for disagree, 0 for cancel
            // and 1 for complement.
            case R.id.btn_nconcordo:
                showPainelMensagem(true, 2, null);
                break;
            case R.id.btn_cancelar:
                showPainelMensagem(true, 0, null);
                // For FaltaDados, showPainelMensagem has just shown the button panels again, so
                // they are hidden while the panel is open.
                if (solicitacao.getSituacao() == SituacaoSolicitacao.FaltaDados) {
                    getView().findViewById(R.id.painel_botao).setVisibility(View.GONE);
                    getView().findViewById(R.id.painel_botao_complementar).setVisibility(View.GONE);
                }
                break;
            case R.id.btn_complementar:
                showPainelMensagem(true, 1, null);
                if (solicitacao.getSituacao() == SituacaoSolicitacao.FaltaDados) {
                    getView().findViewById(R.id.painel_botao_complementar).setVisibility(View.GONE);
                    getView().findViewById(R.id.painel_botao).setVisibility(View.GONE);
                }
                break;
            // Opens the image viewer at photo index 0 for foto1 and index 1 for foto2.
            case R.id.foto1:
                VisualizarImagemFragment imagemFragment = VisualizarImagemFragment.newInstance(solicitacao, 0);
                activity.replaceFragment(imagemFragment);
                break;
            case R.id.foto2:
                VisualizarImagemFragment imagemFragment2 = VisualizarImagemFragment.newInstance(solicitacao, 1);
                activity.replaceFragment(imagemFragment2);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void askPesquisaSatisfacao() {

        // Reset so that a true left over from an earlier dialog cannot send the user to the
        // survey.
        pesquisaSatisfacao = false;
        String aviso = getString(R.string.dialog_go_to_pesquisa_satisfacao);
        String botaoPos = "Sim";
        String botaoNeg = "Não";

        DialogInterface.OnClickListener dialogResult = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Either button marks the answer accepted and queues task 604. The choice only
                // decides, in postExecuteTask, whether the survey follows.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    pesquisaSatisfacao = true;
                } else {
                    pesquisaSatisfacao = false;
                }
                solicitacao.RespostaAceita = true;
                getTaskService().addTask(new SolicitacaoTask(VisualizarSolicitacaoFragment.this, 604, solicitacao));
            }
        };

        getDialog(
                "",
                aviso,
                botaoPos,
                botaoNeg,
                true,
                dialogResult
        ).show();
    }

    private void voltar() {
        // A list or map origin returns one step back; any other origin unwinds to the fragment
        // tagged MAIN.
        if (ORIGEM == ORIGEM_LISTA || ORIGEM == ORIGEM_MAPA) {
            activity.popFragment();
        } else {
            activity.popFragmentToTag("MAIN", false);
        }
    }

    @Override
    public void postExecuteTask(Object result, int method) {
        switch (method) {
            case 19:
                // A String result is shown as a message. Anything else rebuilds the slider, since
                // the photos may now be available.
                if (result instanceof String) {
                    showLongToast(result.toString());
                } else {
                    setImagemSlider(getView());
                }
                break;
            case 681:
                if (result instanceof Response) {
                    // Clears notificacao only when the Response text equals the success message,
                    // ignoring case.
                    if(result.toString().equalsIgnoreCase("Atualizado com sucesso.")) {
                        solicitacao.notificacao = null;
                    }
                }
                break;
            case 604:
                // Only a Boolean true counts as success; null or any other type shows the error
                // toast.
                boolean success = false;
                if (result instanceof Boolean) {
                    if ((Boolean) result) {
                        success = true;
                    }
                }
                if (success) {
                    if (pesquisaSatisfacao) {
                        // The survey receives the protocol number and ORIGEM.
                        PesquisaSatisfacaoFragment fragment = PesquisaSatisfacaoFragment.newInstance(solicitacao.ProtocoloSolicitacao, ORIGEM);
                        activity.replaceFragment(fragment);
                    } else {
                        // Task 680 is queued with no owner, so its result reaches no fragment.
                        // It goes to the activity's service, which this screen's onStop does not
                        // stop, because the screen is leaving right after through voltar().
                        activity.getSystemTask().addTask(new SolicitacaoTask(null, 680, solicitacao));
                        voltar();
                    }
                } else {
                    showLongToast(getString(R.string.devolver_erro));
                }
                break;
            case 633:
                // On success the fetched request replaces the field and is drawn with detalhesOk
                // set to true.
                if (result != null && result instanceof Solicitacao) {
                    solicitacao = (Solicitacao) result;
                    setDetalheSolicitacao();
                } else {
                    // On failure the local request is drawn anyway, with detalhesOk false, so the
                    // cancel button stays hidden for EmAndamento.
                    detalhesOk = false;
                    String errorMessage = "Não foi possível atualizar os detalhes do protocolo. Tente novamente.";
                    showLongToast(errorMessage);
                    try {
                        // Both lists are rebuilt from the local request. Any exception is caught,
                        // so drawing still happens with whatever was assigned before it.
                        solicitacao.Complementacoes = Complementacao.getComplementacaoList(solicitacao);
                        solicitacao.RespostasDadoImportante = RespostaDadoImportante.getRespostaDadoImportanteList(solicitacao);
                    } catch (Exception e) { }
                    carregarSolicitacao = false;
                    setSolicitacaoInfo(getView(), solicitacao, false);
                }
                break;
        }
    }
}
