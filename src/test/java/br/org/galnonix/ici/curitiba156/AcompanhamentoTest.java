/*
 * Drives the request-tracking screens end to end under Robolectric against a server object whose
 * JSON data the tests both read and change. Each test signs in through Hospedeiro, opens the list
 * from a home tile, then taps through tabs, details, dialogs and message panels. Before asserting
 * on views or on the server's JSON, it waits on the server's log of answered calls (atendidas).
 * The requests and pending notifications are deep-copied before each test and put back after it,
 * because cancelling, complementing, accepting and disagreeing rewrite those records. Helpers lay
 * out RecyclerViews at phone size so that rows exist to read and tap.
 */
package br.org.galnonix.ici.curitiba156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.ui.fragment.MinhasSolicitacoesListaFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.MinhasSolicitacoesMapaFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.VisualizarImagemFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.VisualizarSolicitacaoFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.cadastro.solicitacao.PesquisaSatisfacaoFragment;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;
import br.org.galnonix.ici.icilibrary.ui.custom.estrelas.EstrelaView;
import stubs.Hospedeiro;
import stubs.ServidorCidade;
import stubs.mapas.Mapa;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Following my requests: the list by status, the map, the details, cancel, complement, accept and rate, disagree. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AcompanhamentoTest {

    /**
     * Protocols of requests in the server's data, named by the state the tests find them in: in
     * progress, placed on the map from its address, lacking data, answered. 2024000015 (concluded)
     * and 2024000017 (added by one test) are written inline.
     */
    private static final long EM_ANDAMENTO = 2024000011L;
    private static final long SEM_COORDENADAS = 2024000012L;
    private static final long FALTA_DADOS = 2024000013L;
    private static final long RESPONDIDO = 2024000014L;

    /**
     * Set in preparar and used by every helper that waits on atendidas or reads dados.
     */
    private ServidorCidade servidor;
    /**
     * Copies taken before each test and written back in restaurar.
     */
    private JsonElement solicitacoes;
    private JsonElement avisos;

    @Before
    public void preparar() throws Exception {
        servidor = Hospedeiro.preparar(RuntimeEnvironment.getApplication());
        // deepCopy matters because tests change fields inside the array's objects, such as
        // Situacao; keeping the same reference would restore the changed objects.
        solicitacoes = servidor.dados.get("solicitacoes").deepCopy();
        avisos = servidor.dados.get("pushPendentes").deepCopy();
    }

    /** The app's tasks end, and the server's requests and notifications go back to what they were. */
    @After
    public void restaurar() {
        // Waiting first means a task still running cannot write into the data after it has been
        // restored.
        Hospedeiro.esperarTarefas();
        // JsonObject.add replaces the member under the same key, so the next test starts from the
        // copies this test started from.
        servidor.dados.add("solicitacoes", solicitacoes);
        servidor.dados.add("pushPendentes", avisos);
    }

    /**
     * Linear search of the server's current array. It returns the live object, so a read after an
     * action shows what the server wrote; it returns null when no request has that protocol.
     */
    private JsonObject noServidor(long protocolo) {
        for (JsonElement e : servidor.dados.getAsJsonArray("solicitacoes")) {
            if (e.getAsJsonObject().get("ProtocoloSolicitacao").getAsLong() == protocolo) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Maria's home, then her requests from the tile "solicitacoes", in progress first. */
    private BaseActivity abrirLista() throws Exception {
        return abrirLista(R.id.solicitacoes);
    }

    /** Maria's home, then her requests from a tile (bloco) of the home screen. */
    private BaseActivity abrirLista(int bloco) throws Exception {
        // Signs in with the session "sessao-maria" and takes the activity that opens after login
        // as the home screen.
        BaseActivity main = (BaseActivity) Hospedeiro.entrar(Hospedeiro.abrirLogin(), "sessao-maria");
        listar(() -> main.findViewById(bloco).performClick());
        return main;
    }

    /** Does what makes the list load, and waits for it: the requests, then the notifications, then the screen. */
    private void listar(Runnable acao) {
        // Only calls answered after this index count, so a notifications call from an earlier load
        // cannot end the wait.
        int antes = servidor.atendidas.size();
        acao.run();
        // The wait ends once the pending-notifications call for user 1001 answered 200;
        // esperarTarefas then lets the screen finish binding the results.
        Hospedeiro.esperar(() -> servidor.atendidas.subList(antes, servidor.atendidas.size()).contains("listarpushpendentes/1001 200"));
        Hospedeiro.esperarTarefas();
    }

    /** The protocols the list shows, in order, once laid out as on a phone. */
    private static List<String> protocolos(RecyclerView lista) {
        // Without measure and layout a RecyclerView has no child rows here. Width is exactly 1080
        // and height at most 1920, so only rows that fit in that height are read.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        lista.layout(0, 0, lista.getMeasuredWidth(), lista.getMeasuredHeight());
        List<String> p = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            p.add(((TextView) lista.getChildAt(i).findViewById(R.id.cdSolicitacao)).getText().toString());
        }
        return p;
    }

    private static View linha(RecyclerView lista, long protocolo) {
        // When the protocol is not shown, indexOf gives -1 and ViewGroup.getChildAt(-1) returns
        // null, so the caller's click throws.
        return lista.getChildAt(protocolos(lista).indexOf(String.valueOf(protocolo)));
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The tab of a status, once its requests are listed (a tap on the tab already chosen does nothing). */
    private RecyclerView aba(BaseActivity main, int aba) {
        // A tap on the tab already chosen loads nothing, so calling listar then would wait for a
        // notifications call that never comes.
        if (!main.findViewById(aba).isSelected()) {
            listar(() -> main.findViewById(aba).performClick());
        }
        return main.findViewById(R.id.recyclerViewRequest);
    }

    /** Opens the request from the list of the tab, with its details loaded. */
    private View abrir(BaseActivity main, int aba, long protocolo) {
        RecyclerView lista = aba(main, aba);
        // Same pattern as listar: only calls answered after the tap count, and the wait is for the
        // details call.
        int antes = servidor.atendidas.size();
        linha(lista, protocolo).performClick();
        Hospedeiro.esperar(() -> servidor.atendidas.subList(antes, servidor.atendidas.size()).contains("listardetalhessolicitacao 200"));
        Hospedeiro.esperarTarefas();
        // The fragment on top after the tap is the details screen; its root view is what the tests
        // search.
        return main.getFragmentAtual().getView();
    }

    /** Writes the text in the message panel and sends it. */
    private static void enviar(View detalhes, String mensagem) {
        // The message panel appears only after the button that opens it, so the field is looked up
        // once it exists.
        Hospedeiro.esperar(() -> detalhes.findViewById(R.id.mensagem) != null);
        ((EditText) detalhes.findViewById(R.id.mensagem)).setText(mensagem);
        detalhes.findViewById(R.id.btn_send).performClick();
        Hospedeiro.esperarTarefas();
    }

    /** The tabs by status with the pending-notification badges, the search, and pull to refresh. */
    @Test
    public void listaPorSituacaoComAvisosBuscaEAtualizacao() throws Exception {
        // Opening from the concluded tile starts on that tab, which holds only 2024000015.
        BaseActivity main = abrirLista(R.id.solicitacoesConcluidas);
        RecyclerView lista = main.findViewById(R.id.recyclerViewRequest);
        assertEquals(List.of("2024000015"), protocolos(lista));
        // Maria's requests in progress, newest first; the badges count the notifications not read.
        assertEquals(List.of("2024000012", "2024000011"), protocolos(aba(main, R.id.tramite)));
        // Each tab's total view shows its unread notification count: one lacking data, one
        // answered, and none in progress, where the view is hidden.
        assertEquals("1", texto(main.findViewById(R.id.falta_dados), R.id.total));
        assertEquals("1", texto(main.findViewById(R.id.respondido), R.id.total));
        assertEquals(View.GONE, main.findViewById(R.id.tramite).findViewById(R.id.total).getVisibility());

        // The search, accents aside, by service.
        main.findViewById(R.id.menu_buscar).performClick();
        // The search runs on the keyboard's search action, not on each keystroke.
        EditText busca = main.findViewById(R.id.menu_busca);
        busca.setText("poda de arvore");
        busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The unaccented term "poda de arvore" matches only request 2024000011 in this tab.
        assertEquals(List.of("2024000011"), protocolos(lista));
        // A second tap on the icon closes the search; the refresh below then expects the whole tab
        // again.
        main.findViewById(R.id.menu_buscar).performClick();

        // A request opened elsewhere comes in when the list is pulled down.
        JsonObject nova = noServidor(EM_ANDAMENTO).deepCopy();
        nova.addProperty("ProtocoloSolicitacao", 2024000017L);
        nova.addProperty("DataAbertura", "2024-03-09T07:30:00");
        servidor.dados.getAsJsonArray("solicitacoes").add(nova);
        SwipeRefreshLayout puxar = (SwipeRefreshLayout) main.getFragmentAtual().getView();
        // The listener is read from SwipeRefreshLayout's private field mListener by reflection,
        // and onRefresh is called directly, as a completed pull would call it.
        Field ouvinte = SwipeRefreshLayout.class.getDeclaredField("mListener");
        ouvinte.setAccessible(true);
        listar(() -> {
            try {
                ((SwipeRefreshLayout.OnRefreshListener) ouvinte.get(puxar)).onRefresh();
            } catch (IllegalAccessException e) {
                // Runnable.run cannot throw the checked exception, so it is rethrown as a test
                // failure.
                throw new AssertionError(e);
            }
        });
        assertEquals(List.of("2024000017", "2024000012", "2024000011"), protocolos(lista));

        // The answered request shows its notification.
        View respondido = linha(aba(main, R.id.respondido), RESPONDIDO);
        // Only the answered request carries a notification, and its row shows the subject name
        // alone.
        assertEquals(View.VISIBLE, respondido.findViewById(R.id.notificacao).getVisibility());
        assertEquals("Semáforo", texto(respondido, R.id.dsAssunto));
    }

    /** The phone turns during a search: the list comes back with the same term and result. */
    @Test
    public void buscaContinuaAoRecriarATela() throws Exception {
        BaseActivity main = abrirLista(R.id.solicitacoesAbertas);
        main.findViewById(R.id.menu_buscar).performClick();
        EditText busca = main.findViewById(R.id.menu_busca);
        busca.setText("poda de arvore");
        busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Hospedeiro.recriar returns the new activity, and the views are looked up on it, not on
        // main.
        Activity nova = Hospedeiro.recriar(main);
        assertEquals("poda de arvore", ((EditText) nova.findViewById(R.id.menu_busca)).getText().toString());
        assertEquals(List.of("2024000011"), protocolos(nova.findViewById(R.id.recyclerViewRequest)));
    }

    /** My open requests on the map, one placed from its address, two close ones in a cluster that opens them. */
    @Test
    public void pedidosAbertosNoMapaComAgrupamento() throws Exception {
        BaseActivity main = abrirLista();
        main.findViewById(R.id.menu_mapa).performClick();
        // esperar keeps calling the lambda until it gives a value, here the map fragment once it
        // is on top.
        MinhasSolicitacoesMapaFragment tela = Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof MinhasSolicitacoesMapaFragment
                ? (MinhasSolicitacoesMapaFragment) main.getFragmentAtual() : null);
        Mapa mapa = Hospedeiro.esperar(() -> Mapa.de(tela));
        // Three markers at the starting zoom: a cluster of two and two single requests.
        Hospedeiro.esperar(() -> mapa.marcadores().size() == 3);
        // Not the concluded one; the one without coordinates placed on its street by the address API.
        assertEquals(List.of("[2024000014, 2024000011]", "[2024000013]", "[2024000012]"), grupos(mapa));
        // The third marker is the request that had no coordinates. The latitude is checked within
        // 0.002 degrees.
        Solicitacao semCoordenadas = grupo(mapa.marcadores().get(2)).get(0);
        assertEquals(SEM_COORDENADAS, semCoordenadas.ProtocoloSolicitacao);
        assertEquals("Sete de Setembro", semCoordenadas.Endereco.Logradouro);
        assertEquals(-25.439, semCoordenadas.getCoordenadas().latitude, 0.002);

        Marker cluster = mapa.marcadores().get(0);
        assertEquals("Total de Pedidos: 2", cluster.getTitle());
        // Tapping the cluster fills the fragment's own list with the two requests, in the order of
        // the marker's tag.
        mapa.tocarMarcador(cluster);
        RecyclerView lista = tela.getView().findViewById(R.id.solicitacoes_list);
        assertEquals(List.of("2024000014", "2024000011"), protocolos(lista));
        linha(lista, EM_ANDAMENTO).performClick();
        VisualizarSolicitacaoFragment detalhes = Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof VisualizarSolicitacaoFragment
                ? (VisualizarSolicitacaoFragment) main.getFragmentAtual() : null);
        Hospedeiro.esperarTarefas();
        assertEquals("2024000011", texto(detalhes.getView(), R.id.cdSolicitacao));

        // Closer in, the two are apart.
        main.onBackPressed();
        Mapa perto = Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof MinhasSolicitacoesMapaFragment ? Mapa.de(main.getFragmentAtual()) : null);
        Hospedeiro.esperarTarefas();
        // At zoom 16 the two close requests no longer cluster, giving four single markers.
        perto.googleMap().moveCamera(CameraUpdateFactory.zoomTo(16));
        Hospedeiro.esperar(() -> perto.marcadores().size() == 4);
    }

    /**
     * Each marker's tag holds the list of requests it stands for; the cast is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static List<Solicitacao> grupo(Marker m) {
        return (List<Solicitacao>) m.getTag();
    }

    /**
     * Produces strings such as "[2024000014, 2024000011]" through List.toString, one per marker.
     */
    private static List<String> grupos(Mapa mapa) {
        return mapa.marcadores().stream().map(m -> grupo(m).stream().map(s -> s.ProtocoloSolicitacao)
                .collect(Collectors.toList()).toString()).collect(Collectors.toList());
    }

    /** An answered request's details, extra fields and photos fetched with the token, one full screen; its notification read. */
    @Test
    public void detalhesComRespostaCamposEFotos() throws Exception {
        BaseActivity main = abrirLista();
        View detalhes = abrir(main, R.id.respondido, RESPONDIDO);
        // On the details screen the subject shows with its service; on the list only the subject
        // shows.
        assertEquals("Semáforo / Semáforo com defeito", texto(detalhes, R.id.dsAssunto));
        assertEquals("Respondido", texto(detalhes, R.id.status_detalhe));
        ViewGroup campos = detalhes.findViewById(R.id.dados_importantes);
        // The two extra fields appear in order, each with its name and the answer given.
        assertEquals(2, campos.getChildCount());
        assertEquals("Cruzamento", texto(campos.getChildAt(0), R.id.dadoImportante));
        assertEquals("Marechal Deodoro com Mateus Leme", texto(campos.getChildAt(0), R.id.descricao));
        assertEquals("Apagado", texto(campos.getChildAt(1), R.id.descricao));
        View resposta = detalhes.findViewById(R.id.resposta);
        assertEquals("Secretaria Municipal de Trânsito", texto(resposta, R.id.titulo));
        assertEquals("08/03/2024 15:30", texto(resposta, R.id.data));
        assertTrue(texto(resposta, R.id.texto).startsWith("O controlador do semáforo foi trocado"));
        // Waiting for the second photo's call makes sure both photos have been fetched before the
        // checks continue.
        Hospedeiro.esperar(() -> servidor.atendidas.contains("imagem/" + RESPONDIDO + "/2 200"));
        Hospedeiro.esperarTarefas();
        // Opening the details made the server mark the second of user 1001's pending notifications
        // as read.
        assertTrue(servidor.dados.getAsJsonObject("pushPendentes").getAsJsonArray("1001").get(1).getAsJsonObject().get("lida").getAsBoolean());

        // The first photo full screen: the server's red one.
        detalhes.findViewById(R.id.foto1).performClick();
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof VisualizarImagemFragment);
        ImageView foto = main.getFragmentAtual().getView().findViewById(R.id.imagem);
        Bitmap bitmap = ((BitmapDrawable) foto.getDrawable()).getBitmap();
        // The server's image is 160 pixels wide. Its centre pixel is checked with loose bounds, so
        // a slight colour shift still passes as red.
        assertEquals(160, bitmap.getWidth());
        int cor = bitmap.getPixel(80, 60);
        assertTrue(Color.red(cor) > 170 && Color.green(cor) < 70 && Color.blue(cor) < 70);

        // Back on the list, the answered tab has no notification left.
        main.onBackPressed();
        // The first back returns to the details; the second reloads the list, so it goes through
        // listar.
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof VisualizarSolicitacaoFragment);
        listar(main::onBackPressed);
        // The answered tab's badge is hidden now that its notification is read, while the
        // lacking-data count stays at one.
        assertEquals(View.GONE, main.findViewById(R.id.respondido).findViewById(R.id.total).getVisibility());
        assertEquals("1", texto(main.findViewById(R.id.falta_dados), R.id.total));
    }

    /** Cancelling a request in progress with its reason concludes it. */
    @Test
    public void cancelarComMotivo() throws Exception {
        BaseActivity main = abrirLista(R.id.solicitacoesAbertas);
        View detalhes = abrir(main, R.id.tramite, EM_ANDAMENTO);
        // The cancel button opens the message panel, and enviar writes the reason there.
        detalhes.findViewById(R.id.btn_cancelar).performClick();
        enviar(detalhes, "O problema já foi resolvido pelos vizinhos.");
        assertTrue(ShadowToast.showedToast(main.getString(R.string.cancelamento_sucesso)));
        JsonObject s = noServidor(EM_ANDAMENTO);
        // After a cancel the server holds Situacao 4, the same value the accept tests expect, and
        // keeps the reason as sent.
        assertEquals(4, s.get("Situacao").getAsInt());
        assertEquals("O problema já foi resolvido pelos vizinhos.", s.get("MotivoCancelamento").getAsString());
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof MinhasSolicitacoesListaFragment);
    }

    /** A reason of blanks is refused before anything is sent. */
    @Test
    public void motivoEmBrancoERecusado() throws Exception {
        BaseActivity main = abrirLista(R.id.solicitacoesAbertas);
        View detalhes = abrir(main, R.id.tramite, EM_ANDAMENTO);
        detalhes.findViewById(R.id.btn_cancelar).performClick();
        // The count of answered calls before sending; it is equal afterwards, so nothing reached
        // the server.
        int chamadas = servidor.atendidas.size();
        enviar(detalhes, "   ");
        assertTrue(ShadowToast.showedToast("O campo Informe o motivo do cancelamento é obrigatório."));
        assertEquals(chamadas, servidor.atendidas.size());
        // The request keeps Situacao 1 and the details screen stays open.
        assertEquals(1, noServidor(EM_ANDAMENTO).get("Situacao").getAsInt());
        assertTrue(main.getFragmentAtual() instanceof VisualizarSolicitacaoFragment);
    }

    /** The data a request lacked goes back with the answer to its question, and it is in progress again. */
    @Test
    public void complementarPedidoComFaltaDeDados() throws Exception {
        BaseActivity main = abrirLista();
        View detalhes = abrir(main, R.id.falta_dados, FALTA_DADOS);
        detalhes.findViewById(R.id.btn_complementar).performClick();
        // esperar returns the questions' RecyclerView once the panel holds one.
        RecyclerView perguntas = Hospedeiro.esperar(() -> detalhes.findViewById(R.id.painel_mensagem).findViewById(R.id.recyclerView));
        // Laid out like protocolos does, so its rows exist before their texts are read.
        perguntas.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        perguntas.layout(0, 0, perguntas.getMeasuredWidth(), perguntas.getMeasuredHeight());
        assertTrue(Hospedeiro.textos(perguntas).contains("Informe o número do imóvel mais próximo do buraco."));
        // The person switches to another app and back: the panel is still the complement's.
        Instrumentation sistema = InstrumentationRegistry.getInstrumentation();
        sistema.callActivityOnPause(main);
        sistema.callActivityOnStop(main);
        sistema.callActivityOnRestart(main);
        sistema.callActivityOnStart(main);
        sistema.callActivityOnResume(main);
        Hospedeiro.esperarTarefas();
        enviar(detalhes, "Em frente ao número 1180.");
        assertTrue(ShadowToast.showedToast(main.getString(R.string.complementar_sucesso)));
        JsonObject s = noServidor(FALTA_DADOS);
        // The complement puts the request back at Situacao 1, and its answer is the first entry of
        // Complementacoes.
        assertEquals(1, s.get("Situacao").getAsInt());
        assertEquals("Em frente ao número 1180.", s.getAsJsonArray("Complementacoes").get(0).getAsJsonObject().get("Resposta").getAsString());
    }

    /** Accepting the answer, then rating it with four stars and a comment. */
    @Test
    public void aceitarRespostaEAvaliar() throws Exception {
        BaseActivity main = abrirLista();
        View detalhes = abrir(main, R.id.respondido, RESPONDIDO);
        detalhes.findViewById(R.id.btn_concordo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hospedeiro.esperarTarefas();
        PesquisaSatisfacaoFragment pesquisa = Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof PesquisaSatisfacaoFragment
                ? (PesquisaSatisfacaoFragment) main.getFragmentAtual() : null);
        // Accepting sets Situacao 4 before any rating is given.
        assertEquals(4, noServidor(RESPONDIDO).get("Situacao").getAsInt());

        View tela = pesquisa.getView();
        // The stars are found by their tags "4" and "5". A tap on the fourth turns it on and
        // leaves the fifth off, and the label reads "Bom".
        EstrelaView quarta = (EstrelaView) tela.findViewWithTag("4");
        quarta.performClick();
        assertTrue(quarta.isActivated());
        assertFalse(((EstrelaView) tela.findViewWithTag("5")).isActivated());
        assertEquals("Bom", texto(tela, R.id.descricao_nota));
        ((EditText) tela.findViewById(R.id.comentario)).setText("Resolvido em poucos dias.");
        tela.findViewById(R.id.btnFinalizar).performClick();
        // Waits for the survey call itself, not for the toast.
        Hospedeiro.esperar(() -> servidor.atendidas.contains("gravarpesquisasatisfacao 200"));
        Hospedeiro.esperarTarefas();
        assertTrue(ShadowToast.showedToast("Obrigado pela avaliação."));
        // The server stores the rating and comment under Pesquisa on the request.
        JsonObject avaliacao = noServidor(RESPONDIDO).getAsJsonObject("Pesquisa");
        assertEquals(4, avaliacao.get("Avaliacao").getAsInt());
        assertEquals("Resolvido em poucos dias.", avaliacao.get("Comentario").getAsString());
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof MinhasSolicitacoesListaFragment);
    }

    /** Accepting the answer without rating it: the survey is declined and the list comes back. */
    @Test
    public void aceitarRespostaSemAvaliar() throws Exception {
        BaseActivity main = abrirLista();
        View detalhes = abrir(main, R.id.respondido, RESPONDIDO);
        detalhes.findViewById(R.id.btn_concordo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Hospedeiro.esperar(() -> servidor.atendidas.contains("gravarnaopesquisa 200"));
        Hospedeiro.esperarTarefas();
        JsonObject s = noServidor(RESPONDIDO);
        assertEquals(4, s.get("Situacao").getAsInt());
        assertTrue(s.get("PesquisaRecusada").getAsBoolean());
        // esperar returns the lambda's true once the list is on top, so the assertion holds once
        // the wait ends.
        assertNotNull(Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof MinhasSolicitacoesListaFragment));
    }

    /** Disagreeing with the answer, with the reason, puts the request back in progress. */
    @Test
    public void naoConcordarComAResposta() throws Exception {
        BaseActivity main = abrirLista();
        View detalhes = abrir(main, R.id.respondido, RESPONDIDO);
        // This button opens the message panel for the reason of disagreeing.
        detalhes.findViewById(R.id.btn_nconcordo).performClick();
        enviar(detalhes, "O semáforo voltou a apagar à noite.");
        assertTrue(ShadowToast.showedToast(main.getString(R.string.devolver_fechar_temp_sucesso)));
        JsonObject s = noServidor(RESPONDIDO);
        // Disagreeing sets Situacao 1 and RespostaAceita false, and keeps the comment as sent.
        assertEquals(1, s.get("Situacao").getAsInt());
        assertFalse(s.get("RespostaAceita").getAsBoolean());
        assertEquals("O semáforo voltou a apagar à noite.", s.get("ComentarioRespostaNaoAceita").getAsString());
    }
}
