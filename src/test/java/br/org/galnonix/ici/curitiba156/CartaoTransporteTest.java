/*
 * Drives the card tab of the bus screens end to end under Robolectric. abrirCartoes logs in with
 * the session sessao-maria, opens the rota tile and the balance menu, and waits until the card
 * rows are laid out; abrirCartao then taps one row and waits for that card's balance screen. The
 * block and unblock tests change the card's JsonObject held in the server data and assert on that
 * same object, so each one restores the fields it touched in a finally block. The other tests
 * cover the web and partner recharge options and the service points ordered by the simulated
 * device location.
 */
package br.org.galnonix.ici.curitiba156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import br.org.galnonix.ici.curitiba156.ui.fragment.onibus.CartaoTransporteAtendimentoFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.onibus.CartaoTransporteCreditoFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.onibus.CartaoTransporteFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.onibus.SaldoCartaoFragment;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragmentMenu;
import stubs.Hospedeiro;

/** The transport card: the third tab of the bus screens, from the home tile "rota". */
@RunWith(RobolectricTestRunner.class)
public class CartaoTransporteTest {

    /**
     * Both numbers are matched against the listed rows and the server's cards; the first starts
     * ATIVO, the second with a block request.
     */
    private static final String CARTAO_ATIVO = "00300123456";
    private static final String CARTAO_COM_BLOQUEIO = "00300654321";

    /**
     * Gives each test app.servidor, whose dados, atendidas and informacoesWeb the tests below read
     * and change.
     */
    @Rule
    public final AppInstalado app = new AppInstalado();

    /** Maria's home, the bus screens and their card tab with her cards listed. */
    private BaseActivity abrirCartoes() throws Exception {
        BaseActivity main = (BaseActivity) Hospedeiro.entrar(Hospedeiro.abrirLogin(), "sessao-maria");
        main.findViewById(R.id.rota).performClick();
        // The waits keep the clicks in order: menu_saldo is only clicked once the menu fragment is
        // current, and the activity is only returned once lista_cartoes_usuario exists and has at
        // least one row.
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof BaseFragmentMenu);
        main.findViewById(R.id.menu_saldo).performClick();
        Hospedeiro.esperar(() -> main.findViewById(R.id.lista_cartoes_usuario) != null
                && ((LinearLayout) main.findViewById(R.id.lista_cartoes_usuario)).getChildCount() > 0);
        return main;
    }

    /** Taps the card with this number and waits for its balance. */
    private SaldoCartaoFragment abrirCartao(BaseActivity main, String numero) {
        // Rows are matched by the text of their numero_cartao view; if no row shows the number,
        // nothing is clicked and the wait below has no balance fragment to find.
        LinearLayout cartoes = main.findViewById(R.id.lista_cartoes_usuario);
        for (int i = 0; i < cartoes.getChildCount(); i++) {
            View linha = cartoes.getChildAt(i);
            if (numero.equals(((TextView) linha.findViewById(R.id.numero_cartao)).getText().toString())) {
                linha.performClick();
            }
        }
        // The lambda yields null until the current fragment is a SaldoCartaoFragment, then that
        // fragment, which is what gets returned; esperarTarefas afterwards lets the balance and
        // statement finish loading.
        SaldoCartaoFragment saldo = Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof SaldoCartaoFragment
                ? (SaldoCartaoFragment) main.getFragmentAtual() : null);
        Hospedeiro.esperarTarefas();
        return saldo;
    }

    /** Picks the reason in the spinner once the reasons have come, and writes the text. */
    private void preencherMotivo(BaseActivity main, int spinner, int posicao, int texto, String descricao) {
        Spinner motivos = main.findViewById(spinner);
        Hospedeiro.esperar(() -> motivos.getAdapter() != null);
        // posicao is an adapter index into the reasons; 0 is the one bloqueioSemMotivoERecusado
        // uses to get the missing-reason toast.
        motivos.setSelection(posicao);
        ((EditText) main.findViewById(texto)).setText(descricao);
        Hospedeiro.esperarTarefas();
    }

    /**
     * Returns the live object inside app.servidor.dados, not a copy, so changes the app makes
     * through the server show up on it; gives null when no card has that number.
     */
    private JsonObject cartaoNoServidor(String numero) {
        for (JsonElement c : app.servidor.dados.getAsJsonArray("cartoes")) {
            if (c.getAsJsonObject().get("numero").getAsString().equals(numero)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** A list's row as the person scrolls to it. */
    private View linha(RecyclerView lista, int posicao) {
        // Scrolling first makes the RecyclerView bind the row, since
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        lista.scrollToPosition(posicao);
        return Hospedeiro.esperar(() -> lista.findViewHolderForAdapterPosition(posicao) != null
                ? lista.findViewHolderForAdapterPosition(posicao).itemView : null);
    }

    private String texto(View v, int id) {
        // The id must name a TextView inside v, otherwise the cast or the null view throws.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void cartoesDoCpfESaldoComExtrato() throws Exception {
        BaseActivity main = abrirCartoes();
        LinearLayout cartoes = main.findViewById(R.id.lista_cartoes_usuario);
        // The cancelled card is not listed; the one with a block request says so.
        assertEquals(2, cartoes.getChildCount());
        // Row 0 is the active card and shows its balance as R$ 52,00, with a comma for decimals;
        // row 1 is the card with the block request.
        assertEquals("R$ 52,00", texto(cartoes.getChildAt(0), R.id.text_extrato));
        assertEquals(View.VISIBLE, cartoes.getChildAt(1).findViewById(R.id.info_cancelamento).getVisibility());

        abrirCartao(main, CARTAO_ATIVO);
        assertEquals("R$ 52,00", texto(main.getWindow().getDecorView(), R.id.saldo));
        RecyclerView extrato = main.findViewById(R.id.extrato);
        // The statement has five entries; row 0 is a trip shown as a debit, with the minus after
        // the currency sign (R$ -6,00), and row 1 is a recharge of R$ 20,00 shown as a credit.
        assertEquals(5, extrato.getAdapter().getItemCount());
        View viagem = linha(extrato, 0);
        assertEquals("Linha 303 Centenário/Campo Comprido", texto(viagem, R.id.local_extrato));
        assertEquals("05/03/2024 07:55", texto(viagem, R.id.data_extrato));
        assertEquals("R$ -6,00", texto(viagem, R.id.valor_extrato));
        assertEquals(main.getString(R.string.fragment_saldo_cartao_valor_debitado), texto(viagem, R.id.text_extrato));
        View recarga = linha(extrato, 1);
        assertEquals("R$ 20,00", texto(recarga, R.id.valor_extrato));
        assertEquals(main.getString(R.string.fragment_saldo_cartao_valor_creditado), texto(recarga, R.id.text_extrato));
    }

    @Test
    public void bloquearCartaoComMotivoETexto() throws Exception {
        // Looked up before the UI runs so the finally block can restore this same object even when
        // a step fails midway.
        JsonObject cartao = cartaoNoServidor(CARTAO_ATIVO);
        try {
            BaseActivity main = abrirCartoes();
            abrirCartao(main, CARTAO_ATIVO);
            main.findViewById(R.id.btn_bloquear_cartao).performClick();
            // Reason at spinner position 2; the server stores it as motivoId 2, as the assertion
            // below checks.
            preencherMotivo(main, R.id.spMotivo, 2, R.id.dsDescricao, "Levaram a carteira no ônibus");
            main.findViewById(R.id.confirmar_bloqueio).performClick();
            Hospedeiro.esperarTarefas();
            // The success toast, the server's new state and the stored reason are all checked, so
            // a toast alone with no server change fails the test.
            assertEquals(main.getString(R.string.msg_suc_bloqueio), ShadowToast.getTextOfLatestToast());
            assertEquals("COM SOLICITAÇÃO DE BLOQUEIO", cartao.get("estado").getAsString());
            assertEquals(2, cartao.getAsJsonObject("bloqueio").get("motivoId").getAsInt());
            // Back to the card's details, with the block panel closed.
            assertEquals(View.GONE, main.findViewById(R.id.painel_usuario_bloqueio).getVisibility());
        } finally {
            // Puts the card back to ATIVO and drops the block record so later tests find it as
            // they expect.
            cartao.addProperty("estado", "ATIVO");
            cartao.remove("bloqueio");
        }
    }

    @Test
    public void bloqueioSemMotivoERecusado() throws Exception {
        BaseActivity main = abrirCartoes();
        abrirCartao(main, CARTAO_ATIVO);
        main.findViewById(R.id.btn_bloquear_cartao).performClick();
        preencherMotivo(main, R.id.spMotivo, 0, R.id.dsDescricao, "Perdi o cartão");
        // Counts the requests served before confirming; the same count afterwards shows the
        // refusal happened on the device with no server call.
        int chamadas = app.servidor.atendidas.size();
        main.findViewById(R.id.confirmar_bloqueio).performClick();
        Hospedeiro.esperarTarefas();
        assertEquals(main.getString(R.string.msg_motivo_bloqueio_cartao), ShadowToast.getTextOfLatestToast());
        // The block panel stays for the reason to be picked; nothing went to the server.
        assertEquals(View.VISIBLE, main.findViewById(R.id.painel_usuario_bloqueio).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.painel_usuario_cancelar_bloqueio).getVisibility());
        assertEquals(chamadas, app.servidor.atendidas.size());
        // The server's card also keeps its ATIVO state.
        assertEquals("ATIVO", cartaoNoServidor(CARTAO_ATIVO).get("estado").getAsString());
    }

    @Test
    public void cancelarBloqueioReativaOCartao() throws Exception {
        // Same restore pattern as the block test, for the card that starts with a block request.
        JsonObject cartao = cartaoNoServidor(CARTAO_COM_BLOQUEIO);
        try {
            BaseActivity main = abrirCartoes();
            abrirCartao(main, CARTAO_COM_BLOQUEIO);
            // A card with a block request hides the block button and offers btn_cancelar_bloqueio
            // instead.
            assertEquals(View.GONE, main.findViewById(R.id.btn_bloquear_cartao).getVisibility());
            main.findViewById(R.id.btn_cancelar_bloqueio).performClick();
            // Cancellation reason at position 1 becomes motivoId 1 inside the cancelamentoBloqueio
            // object.
            preencherMotivo(main, R.id.spMotivoCancelamento, 1, R.id.dsDescricaoCancelamento, "Encontrei o cartão");
            main.findViewById(R.id.confirmar_cancelamento).performClick();
            Hospedeiro.esperarTarefas();
            assertEquals(main.getString(R.string.msg_suc_cancelamento), ShadowToast.getTextOfLatestToast());
            assertEquals("ATIVO", cartao.get("estado").getAsString());
            assertEquals(1, cartao.getAsJsonObject("cancelamentoBloqueio").get("motivoId").getAsInt());
        } finally {
            // Puts the block request state back and removes the cancellation record.
            cartao.addProperty("estado", "COM SOLICITAÇÃO DE BLOQUEIO");
            cartao.remove("cancelamentoBloqueio");
        }
    }

    @Test
    public void abastecerPeloSiteOuPorAplicativoParceiro() throws Exception {
        // Registering a MAIN and LAUNCHER activity for the package makes the device report that
        // app as installed; only one partner package is installed, so btn_recargapay reads Abrir
        // and btn_piu reads Instalar.
        IntentFilter inicio = new IntentFilter(Intent.ACTION_MAIN);
        inicio.addCategory(Intent.CATEGORY_LAUNCHER);
        Hospedeiro.instalarApp("com.recarga.recarga", inicio);
        BaseActivity main = abrirCartoes();
        main.findViewById(R.id.credito_cartao_urbs).performClick();
        // The web recharge button starts an activity whose data string is exactly
        // CartaoTransporteFragment.siteUrbs.
        assertEquals(CartaoTransporteFragment.siteUrbs, shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.credito_cartao).performClick();
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof CartaoTransporteCreditoFragment);
        Button recargaPay = main.findViewById(R.id.btn_recargapay);
        Button piu = main.findViewById(R.id.btn_piu);
        assertEquals("Abrir", recargaPay.getText().toString());
        assertEquals("Instalar", piu.getText().toString());

        // registros is the record count before the first click, so the first partner tap's record
        // is at index registros and the second tap's at registros + 1.
        int registros = app.servidor.informacoesWeb.size();
        recargaPay.performClick();
        Hospedeiro.esperarTarefas();
        JsonObject registro = app.servidor.informacoesWeb.get(registros);
        // The installed partner's record carries subject code 5716 and a description naming it,
        // and the app is then launched by its package name.
        assertEquals(5716, registro.get("codAssunto").getAsInt());
        assertTrue(registro.get("descricao").getAsString().contains("RECARGA PAY"));
        Intent aberto = shadowOf(main).getNextStartedActivity();
        assertEquals("com.recarga.recarga", aberto.getComponent().getPackageName());

        piu.performClick();
        Hospedeiro.esperarTarefas();
        assertTrue(app.servidor.informacoesWeb.get(registros + 1).get("descricao").getAsString().contains("PIU"));
        // The partner that is not installed opens its store page instead.
        assertEquals("https://play.google.com/store/apps/details?id=br.com.qiwi.app",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void postosDeAtendimentoMaisProximosEMapa() throws Exception {
        // The device is in Boqueirão.
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-25.5000);
        aqui.setLongitude(-49.2400);
        // Stamping the fix with the current time keeps it from looking stale when the app reads
        // the location.
        aqui.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(aqui);

        BaseActivity main = abrirCartoes();
        main.findViewById(R.id.postos_atendimento).performClick();
        // Yields the postos list only once the service points fragment is current.
        RecyclerView postos = Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof CartaoTransporteAtendimentoFragment
                ? (RecyclerView) main.findViewById(R.id.postos) : null);
        // Rows are ordered by distance from the device, so Posto Boqueirão comes before Posto
        // Pinheirinho.
        View maisPerto = linha(postos, 0);
        assertEquals("Posto Boqueirão", texto(maisPerto, R.id.nome));
        assertEquals("Posto Pinheirinho", texto(linha(postos, 1), R.id.nome));

        maisPerto.findViewById(R.id.endereco).performClick();
        Intent mapa = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", mapa.getComponent().getPackageName());
        // saddr is the device position printed from doubles, so -25.5000 and -49.2400 become -25.5
        // and -49.24; daddr is the tapped post's position.
        assertEquals("http://maps.google.com/maps?saddr=-25.5,-49.24&daddr=-25.505,-49.243", mapa.getDataString());
    }
}
