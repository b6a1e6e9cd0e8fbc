/*
 * Drives the app through the Hospedeiro helpers against the stub server in the AppInstalado rule.
 * The tests check five things: login and token renewal send the device's push token; first use
 * turns on all three topics only once; a topic switch changes both the server's set and the
 * device's subscriptions; the message list and its detail render; and a push, or a tray intent,
 * opens the matching screen. preparar empties the server's records before each test. entrar then
 * waits until the server and AparelhoFcm both hold the full topic set, and most tests start from
 * that state.
 */
package br.org.galnonix.ici.curitiba156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.org.galnonix.ici.curitiba156.ui.activity.MainActivity;
import br.org.galnonix.ici.curitiba156.ui.activity.SplashScreenActivity;
import br.org.galnonix.ici.curitiba156.ui.fragment.MainFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.MaisFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.VisualizarSolicitacaoFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.mensagem.MensagemFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.mensagem.MensagensFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.notificacao.NotificacoesFragment;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;
import stubs.AparelhoFcm;
import stubs.Hospedeiro;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Push notifications: the device's token, topics, messages, and a push shown and opened. */
@RunWith(RobolectricTestRunner.class)
public class NotificacaoTest {

    /**
     * The topic set first use is expected to turn on; Set.equals compares it with the server's and
     * the device's sets regardless of order.
     */
    private static final Set<String> TODOS_OS_TOPICOS = Set.of("obras", "saude", "eventos");

    /**
     * Its servidor records the tokens sent per person code, the active topics per code and every
     * answered call, which the assertions read.
     */
    @Rule
    public final AppInstalado app = new AppInstalado();

    /**
     * The three records are emptied so counts such as chamadas and lookups such as
     * tokensPush.get(1001) reflect only the calls this test causes.
     */
    @Before
    public void preparar() {
        app.servidor.tokensPush.clear();
        app.servidor.topicosAtivos.clear();
        app.servidor.atendidas.clear();
    }

    /** Logs in and waits for the first use's topics to be on, on the server and the device. */
    private BaseActivity entrar(String sessao, int codigo) throws Exception {
        BaseActivity main = (BaseActivity) Hospedeiro.entrar(Hospedeiro.abrirLogin(), sessao);
        // get(codigo) is null until the server has stored topics for that code, so equals stays
        // false and the wait goes on; both the server's set and the device's subscriptions must
        // equal all three topics.
        Hospedeiro.esperar(() -> TODOS_OS_TOPICOS.equals(app.servidor.topicosAtivos.get(codigo))
                && AparelhoFcm.topicos().equals(TODOS_OS_TOPICOS));
        return main;
    }

    /**
     * Each click is followed by a wait for the expected fragment to become current, and
     * esperarTarefas lets the new screen's background loads finish before the caller reads its
     * views.
     */
    private void abrirNasConfiguracoes(BaseActivity main, int item, Class<?> tela) {
        main.findViewById(R.id.settings).performClick();
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof MaisFragment);
        main.findViewById(item).performClick();
        Hospedeiro.esperar(() -> tela.isInstance(main.getFragmentAtual()));
        Hospedeiro.esperarTarefas();
    }

    private void voltarParaAHome(BaseActivity main) {
        // One back press per pass until the home fragment is current; the loop has no bound, so a
        // screen that never leads back home keeps it running.
        while (!(main.getFragmentAtual() instanceof MainFragment)) {
            main.getOnBackPressedDispatcher().onBackPressed();
            Hospedeiro.esperar(() -> true);
        }
        Hospedeiro.esperarTarefas();
    }

    private long chamadas(String endpoint) {
        // Matches the endpoint name followed by a space, so counting "AtualizarTopico" would not
        // also count "AtualizarTopicoCidadao 200" records.
        return app.servidor.atendidas.stream().filter(a -> a.startsWith(endpoint + " ")).count();
    }

    private String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** A person's tap on a row of the list. */
    private void tocar(RecyclerView lista, int posicao) {
        // findViewByPosition gives null for a row not laid out, so the row must be on screen. The
        // centre is in the list's own coordinates, since getLeft and getTop are relative to the
        // parent. A real DOWN and UP 50 ms apart go through the list's touch handling, unlike
        // performClick on the row.
        View linha = lista.getLayoutManager().findViewByPosition(posicao);
        float x = linha.getLeft() + linha.getWidth() / 2f;
        float y = linha.getTop() + linha.getHeight() / 2f;
        long agora = SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN, x, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(agora, agora + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private List<Notification> notificacoes() {
        // Every notification posted through the application's NotificationManager, read through
        // the Robolectric shadow; the push tests take entry 0 as the one just received.
        NotificationManager gerente = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(gerente).getAllNotifications();
    }

    @Test
    public void tokenDoAparelhoVaiAoServidorNaHomeENaRenovacao() throws Exception {
        Hospedeiro.entrar(Hospedeiro.abrirLogin(), "sessao-maria");
        // esperar yields the stored token once the server has one for code 1001, the code this
        // test reads for the "sessao-maria" login.
        assertEquals(AparelhoFcm.token(), Hospedeiro.esperar(() -> app.servidor.tokensPush.get(1001)));

        // A renewed token handed to the push service must reach the server too, replacing the one
        // stored at login.
        Hospedeiro.servicoDePush().onNewToken("token-renovado");
        Hospedeiro.esperar(() -> "token-renovado".equals(app.servidor.tokensPush.get(1001)));
    }

    @Test
    public void primeiroUsoLigaTodosOsTopicosUmaVezSo() throws Exception {
        BaseActivity main = entrar("sessao-maria", 1001);
        Hospedeiro.esperarTarefas();
        assertEquals(3, chamadas("AtualizarTopicoCidadao"));
        assertEquals(true, RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES_LOGIN", Context.MODE_PRIVATE)
                .getBoolean("RECEBER_NOTIFICACOES", false));

        main.findViewById(R.id.settings).performClick();
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof MaisFragment);
        voltarParaAHome(main);
        // Going to settings and back home leaves the count at 3, so returning home does not switch
        // the topics on again.
        assertEquals(3, chamadas("AtualizarTopicoCidadao"));
    }

    @Test
    public void umaChaveMudaOTopicoNoServidorENoAparelhoEFicaAoVoltar() throws Exception {
        BaseActivity main = entrar("sessao-maria", 1001);
        abrirNasConfiguracoes(main, R.id.notificacoes, NotificacoesFragment.class);
        RecyclerView lista = main.findViewById(R.id.rlvNotificacoes);
        Hospedeiro.esperar(() -> lista.getChildCount() == 3);
        // Row 1 is the health topic; it starts checked because entrar waited for all topics to be
        // on.
        Switch saude = (Switch) lista.getChildAt(1).findViewById(R.id.swtTopico);
        assertEquals("Saúde e vacinação", saude.getText().toString());
        assertTrue(saude.isChecked());

        // Turning it off must take it out of the device's subscriptions and out of the server's
        // set for 1001.
        saude.performClick();
        Hospedeiro.esperarTarefas();
        Hospedeiro.esperar(() -> !AparelhoFcm.topicos().contains("saude"));
        assertEquals(Set.of("obras", "eventos"), app.servidor.topicosAtivos.get(1001));

        // The screen is left and reopened, so the unchecked switch seen below comes from stored
        // state, not the first view's.
        voltarParaAHome(main);
        abrirNasConfiguracoes(main, R.id.notificacoes, NotificacoesFragment.class);
        RecyclerView outra = main.findViewById(R.id.rlvNotificacoes);
        Hospedeiro.esperar(() -> outra.getChildCount() == 3);
        assertFalse(((Switch) outra.getChildAt(1).findViewById(R.id.swtTopico)).isChecked());
        assertEquals(Set.of("obras", "eventos"), AparelhoFcm.topicos());
    }

    @Test
    public void mensagensDaMaisNovaParaAMaisAntigaEODetalhe() throws Exception {
        BaseActivity main = entrar("sessao-maria", 1001);
        abrirNasConfiguracoes(main, R.id.mensagens, MensagensFragment.class);
        RecyclerView lista = main.findViewById(R.id.rlvMensagens);
        // Three rows, newest first: row 0 is the latest message and row 2, whose date is checked,
        // the oldest.
        Hospedeiro.esperar(() -> lista.getChildCount() == 3);
        assertEquals("Seu pedido foi respondido", texto(lista.getChildAt(0), R.id.titulo_msg));
        assertEquals("Vacinação contra a gripe", texto(lista.getChildAt(1), R.id.titulo_msg));
        assertEquals("Saúde e vacinação", texto(lista.getChildAt(1), R.id.topico_msg));
        assertEquals("06/05/2024 08:00", texto(lista.getChildAt(2), R.id.data_msg));

        // A real touch on row 0 opens its detail, whose title, full text and date are checked
        // below.
        tocar(lista, 0);
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof MensagemFragment);
        View detalhe = main.getFragmentAtual().getView();
        assertEquals("Seu pedido foi respondido", texto(detalhe, R.id.titulo_msg_esp));
        assertEquals("Olá, Maria.\nO pedido de poda de árvore na Rua XV de Novembro, 700 foi respondido.\nVeja a resposta em Meus pedidos.",
                texto(detalhe, R.id.descricao_msg_esp));
        assertEquals("10/05/2024 14:30", texto(detalhe, R.id.data_msg_esp));
    }

    @Test
    public void semMensagensMostraAListaVazia() throws Exception {
        BaseActivity main = entrar("sessao-joao", 1002);
        // João switched every topic off, and nobody wrote to him.
        app.servidor.topicosAtivos.get(1002).clear();
        // With no active topics for 1002, the screen shows its empty-state layout and hides the
        // list.
        abrirNasConfiguracoes(main, R.id.mensagens, MensagensFragment.class);
        assertTrue(main.findViewById(R.id.llSemMensagens).isShown());
        assertFalse(main.findViewById(R.id.rlvMensagens).isShown());
    }

    @Test
    public void pushDeUmPedidoMostraANotificacaoQueAbreOPedido() throws Exception {
        entrar("sessao-maria", 1001);
        // The sender is not a "/topics/" name and the data carries a request protocol. The
        // notification must use the app's default channel id and carry the title and message from
        // the data.
        Hospedeiro.receberPush("123456789012", Map.of("protocoloSolicitacao", "2024000123",
                "title", "Pedido respondido", "mensagem", "Seu pedido 2024000123 foi respondido."));
        Notification notificacao = notificacoes().get(0);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.default_notification_channel_id), notificacao.getChannelId());
        assertEquals("Pedido respondido", notificacao.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Seu pedido 2024000123 foi respondido.", notificacao.extras.getString(Notification.EXTRA_TEXT));

        // Tapping the notification opens the request's screen, and the protocol must appear among
        // the window's texts.
        BaseActivity main = (BaseActivity) Hospedeiro.tocarNotificacao(notificacao);
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof VisualizarSolicitacaoFragment);
        Hospedeiro.esperarTarefas();
        assertTrue(Hospedeiro.textos(main.getWindow().getDecorView()).contains("2024000123"));
    }

    @Test
    public void pushDeUmTopicoAbreAsMensagens() throws Exception {
        entrar("sessao-maria", 1001);
        // A sender starting with "/topics/" and a body field; tapping this notification opens the
        // message list instead of a request.
        Hospedeiro.receberPush("/topics/saude", Map.of("title", "Vacinação contra a gripe",
                "body", "A vacinação segue nas unidades de saúde."));
        Notification notificacao = notificacoes().get(0);
        assertEquals("A vacinação segue nas unidades de saúde.", notificacao.extras.getString(Notification.EXTRA_TEXT));

        BaseActivity main = (BaseActivity) Hospedeiro.tocarNotificacao(notificacao);
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof MensagensFragment);
        Hospedeiro.esperarTarefas();
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.rlvMensagens)).getChildCount());
    }

    @Test
    public void notificacaoDaBandejaAbreOPedidoComOAppAberto() throws Exception {
        entrar("sessao-maria", 1001);
        // An intent like the one the system tray sends to the splash, with the push data as
        // extras; with a session already open, seguir must end in MainActivity showing the
        // request.
        Intent bandeja = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("protocoloSolicitacao", "2024000123").putExtra("from", "123456789012");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, bandeja).setup().get();
        BaseActivity main = (BaseActivity) Hospedeiro.seguir(splash);
        assertTrue(main instanceof MainActivity);
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof VisualizarSolicitacaoFragment);
    }

    @Test
    public void notificacaoDaBandejaDeUmTopicoAbreAsMensagensDepoisDeEntrar() throws Exception {
        // Marking the onboarding as seen lets the splash lead to the login; after login the
        // pending topic push opens the message list.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES_ONBOARD_NOVA8", Context.MODE_PRIVATE)
                .edit().putBoolean("ONBOARD_VISUALIZADO_NOVO", true).commit();
        Intent bandeja = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("from", "/topics/obras");
        Activity login = Hospedeiro.seguir(Robolectric.buildActivity(SplashScreenActivity.class, bandeja).setup().get());
        Hospedeiro.permitir(login);
        Hospedeiro.esperarTarefas();
        BaseActivity main = (BaseActivity) Hospedeiro.entrar(login, "sessao-maria");
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof MensagensFragment);
    }
}
