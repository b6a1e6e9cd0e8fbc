/*
 * Covers signing in through the sign-on web page, the home screen and the settings screen,
 * checking what the app shows, stores and sends. Hospedeiro.entrar with a session string returns
 * the home activity, and abrirConfiguracoes adds the tap on settings. Results are read back from
 * the PREFERENCES_LOGIN preferences, the stored Usuario row and the server's data, recorded tokens
 * and topics. Fingerprint tests first give the device a reader with one enrolled print, and tests
 * that edit server data restore it in finally.
 */
package br.org.galnonix.ici.curitiba156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.webkit.CookieManager;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import br.org.galnonix.ici.curitiba156.model.Usuario;
import br.org.galnonix.ici.curitiba156.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.curitiba156.ui.activity.LoginActivity;
import br.org.galnonix.ici.curitiba156.ui.activity.OnboardActivity;
import br.org.galnonix.ici.curitiba156.ui.activity.SplashScreenActivity;
import br.org.galnonix.ici.curitiba156.ui.fragment.LoginFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.MainFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.MaisFragment;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;
import stubs.AparelhoFcm;
import stubs.Hospedeiro;

/** Logging in and out, the home screen and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ContaTest {

    /**
     * Gives each test app.servidor, whose dados and tokensPush the checks below compare with the
     * screens.
     */
    @Rule
    public final AppInstalado app = new AppInstalado();

    private String preferencia(String chave) {
        // Reads the raw value through getAll and appends an empty string, so a missing key gives
        // the text null and a stored Boolean gives true or false.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES_LOGIN", Context.MODE_PRIVATE)
                .getAll().get(chave) + "";
    }

    private String nomeNaHome(Activity main) {
        return ((TextView) main.findViewById(R.id.nome)).getText().toString();
    }

    private BaseActivity abrirConfiguracoes(String sessao) throws Exception {
        BaseActivity main = (BaseActivity) Hospedeiro.entrar(Hospedeiro.abrirLogin(), sessao);
        main.findViewById(R.id.settings).performClick();
        // Returns only once MaisFragment is current, so the settings views can be found by id.
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof MaisFragment);
        return main;
    }

    /** The device: a fingerprint reader with one finger enrolled. */
    private ShadowFingerprintManager leitorDeDigitalComUmaDigital() {
        Context app = RuntimeEnvironment.getApplication();
        // Both the system feature and the manager's hardware flag are set, and
        // setDefaultFingerprints(1) enrols one print; the switch test shows that without this the
        // switch stays off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager digital = Shadow.extract(app.getSystemService(FingerprintManager.class));
        digital.setIsHardwareDetected(true);
        digital.setDefaultFingerprints(1);
        return digital;
    }

    @Test
    public void entrarPeloECidadaoGuardaOUsuarioEAbreAHome() throws Exception {
        Activity main = Hospedeiro.entrar(Hospedeiro.abrirLogin(), "sessao-maria");
        assertTrue(((BaseActivity) main).getFragmentAtual() instanceof MainFragment);
        assertEquals("Maria", nomeNaHome(main));
        assertEquals("MS", ((TextView) main.findViewById(R.id.iniciais)).getText().toString());
        // The session string is stored under SESSAO_ECIDADAO, and the user with code 1001 is
        // stored locally with CPF and street.
        assertEquals("sessao-maria", preferencia("SESSAO_ECIDADAO"));
        Usuario guardado = Usuario.getUsuarioByClause(Usuario.PREFIX_DOT + "Codigo = 1001");
        assertEquals("52998224725", guardado.CPF);
        assertEquals("XV de Novembro", guardado.Endereco.Logradouro);
    }

    @Test
    public void homeMostraOsTotaisDoServidorEGuardaAsLinhasDeOnibus() throws Exception {
        Activity main = Hospedeiro.entrar(Hospedeiro.abrirLogin(), "sessao-maria");
        // Expected totals come from the server's solicitations of user 1001: Situacao 4 counts as
        // resolved and every other value as open. For example, three of them with situations 4, 1
        // and 2 give 2 open and 1 resolved.
        long abertas = 0;
        long resolvidas = 0;
        for (JsonElement s : app.servidor.dados.getAsJsonArray("solicitacoes")) {
            JsonObject sol = s.getAsJsonObject();
            if (sol.getAsJsonObject("Usuario").get("Codigo").getAsInt() == 1001) {
                if (sol.get("Situacao").getAsInt() == 4) {
                    resolvidas++;
                } else {
                    abertas++;
                }
            }
        }
        assertEquals(abertas + "", ((TextView) main.findViewById(R.id.solicitacao_aberta)).getText().toString());
        assertEquals(resolvidas + "", ((TextView) main.findViewById(R.id.solicitacao_resolvida)).getText().toString());
        // An empty filter with false returns as many stored lines as the server's onibus.linhas
        // array has, so the home stored every line.
        assertEquals(app.servidor.dados.getAsJsonObject("onibus").getAsJsonArray("linhas").size(),
                LinhaOnibus.getListLinhaByFiltro("", false).size());
    }

    @Test
    public void sessaoDesconhecidaFicaNoLogin() throws Exception {
        BaseActivity login = (BaseActivity) Hospedeiro.abrirLogin();
        login.findViewById(R.id.btLogin).performClick();
        // An unknown session gives the login_failed toast, keeps LoginFragment and starts no
        // activity.
        Hospedeiro.paginaECidadao(login, "sessao-de-ninguem");
        Hospedeiro.esperarTarefas();
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(login.getFragmentAtual() instanceof LoginFragment);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void criarContaNoECidadaoTambemEntra() throws Exception {
        Activity login = Hospedeiro.abrirLogin();
        login.findViewById(R.id.btCadastrar).performClick();
        // The sign-up button loads the registration page, and a session handed back from it opens
        // the home like a normal login.
        assertTrue(shadowOf(Hospedeiro.paginaCarregada(login)).getLastLoadedUrl().contains("/cadastro-cidadao"));
        Hospedeiro.paginaECidadao(login, "sessao-joao");
        Activity main = Hospedeiro.seguir(login);
        Hospedeiro.esperarTarefas();
        assertEquals("João", nomeNaHome(main));
    }

    /** Another app opens this one with its session cookie. */
    private static Activity abertoComCookie() throws Exception {
        // The splash receives the cookie as the autCookie extra; seguir returns whichever activity
        // the splash started.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("autCookie", "abc123");
        return Hospedeiro.seguir(Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get());
    }

    /** The login screen loads the cookie's auto login page, whose session opens João's home. */
    private void entraComOCookie(Activity login) throws Exception {
        // Permissions come first; then the loaded URL must be the auto login page and the cookie
        // must be set for that URL as _aut=abc123 before the page hands back a session.
        Hospedeiro.permitir(login);
        String url = shadowOf(Hospedeiro.paginaCarregada(login)).getLastLoadedUrl();
        assertTrue(url, url.contains("/auto?"));
        assertTrue(CookieManager.getInstance().getCookie(url).contains("_aut=abc123"));
        Hospedeiro.paginaECidadao(login, "sessao-joao");
        Activity main = Hospedeiro.seguir(login);
        Hospedeiro.esperarTarefas();
        assertEquals("João", nomeNaHome(main));
    }

    @Test
    public void outroAppComCookieEntraSozinho() throws Exception {
        // With onboarding marked as seen, the splash goes straight to login and the cookie flow
        // runs there.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES_ONBOARD_NOVA8", Context.MODE_PRIVATE)
                .edit().putBoolean("ONBOARD_VISUALIZADO_NOVO", true).commit();
        entraComOCookie(abertoComCookie());
    }

    @Test
    public void cookieNaPrimeiraExecucaoEntraDepoisDoOnboard() throws Exception {
        // Without that mark the splash opens onboarding first; paging until Next hides and tapping
        // Finish must still lead to the cookie login.
        Activity onboard = abertoComCookie();
        while (onboard.findViewById(R.id.btnNext).isShown()) {
            onboard.findViewById(R.id.btnNext).performClick();
            Hospedeiro.esperar(() -> true);
        }
        onboard.findViewById(R.id.btnFinish).performClick();
        entraComOCookie(Hospedeiro.seguir(onboard));
    }

    @Test
    public void biometriaSoLigaComDigitalCadastrada() throws Exception {
        BaseActivity main = abrirConfiguracoes("sessao-maria");
        Switch chave = main.findViewById(R.id.touchid_login);
        // With no fingerprint reader the tap leaves the switch off and stores false; after
        // leitorDeDigitalComUmaDigital the same tap turns it on and stores true.
        chave.performClick();
        assertFalse(chave.isChecked());
        assertEquals("false", preferencia("TOUCH_ID_LOGIN"));

        leitorDeDigitalComUmaDigital();
        chave.performClick();
        assertTrue(chave.isChecked());
        assertEquals("true", preferencia("TOUCH_ID_LOGIN"));
    }

    @Test
    public void sairLimpaOTokenETopicosEVoltaAoLogin() throws Exception {
        BaseActivity main = abrirConfiguracoes("sessao-maria");
        // The home screen switched every topic on and sent the device's token.
        Hospedeiro.esperar(() -> AparelhoFcm.topicos().size() == app.servidor.dados.getAsJsonArray("topicos").size()
                && AparelhoFcm.token().equals(app.servidor.tokensPush.get(1001)));
        // Logging out goes back to LoginActivity, sets the token stored for user 1001 to an empty
        // string and then unsubscribes every topic.
        main.findViewById(R.id.sair).performClick();
        Activity login = Hospedeiro.seguir(main);
        assertTrue(login instanceof LoginActivity);
        assertEquals("", app.servidor.tokensPush.get(1001));
        Hospedeiro.esperar(() -> AparelhoFcm.topicos().isEmpty());
    }

    @Test
    public void entrarComADigitalUsaASessaoGuardada() throws Exception {
        BaseActivity main = abrirConfiguracoes("sessao-maria");
        ShadowFingerprintManager digital = leitorDeDigitalComUmaDigital();
        // Fingerprint login is turned on before logging out, so authenticationSucceeds on the
        // login screen signs in again with the stored session and opens the same home.
        main.findViewById(R.id.touchid_login).performClick();
        main.findViewById(R.id.sair).performClick();
        Activity login = Hospedeiro.seguir(main);
        Hospedeiro.esperarTarefas();
        digital.authenticationSucceeds();
        Activity home = Hospedeiro.seguir(login);
        Hospedeiro.esperarTarefas();
        assertEquals("Maria", nomeNaHome(home));
    }

    @Test
    public void dadosPessoaisAbremNaWebEAtualizamONomeAoVoltar() throws Exception {
        BaseActivity main = (BaseActivity) Hospedeiro.entrar(Hospedeiro.abrirLogin(), "sessao-maria");
        main.findViewById(R.id.perfil).performClick();
        String url = shadowOf(Hospedeiro.paginaCarregada(main)).getLastLoadedUrl();
        assertTrue(url, url.contains("param=informacoes-pessoais"));
        // The person changes the name on the sign-on service's page.
        JsonObject maria = app.servidor.dados.getAsJsonArray("usuarios").get(0).getAsJsonObject();
        String nome = maria.get("Nome").getAsString();
        // The name changes on the server before going back, so the first name Mariana on the home
        // proves it was fetched again on return; finally puts the old name back.
        maria.addProperty("Nome", "Mariana Souza");
        try {
            main.getOnBackPressedDispatcher().onBackPressed();
            Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof MainFragment);
            Hospedeiro.esperarTarefas();
            assertEquals("Mariana", nomeNaHome(main));
        } finally {
            maria.addProperty("Nome", nome);
        }
    }

    @Test
    public void senhaETermosAbremNoAppEPrivacidadeNoNavegador() throws Exception {
        BaseActivity main = abrirConfiguracoes("sessao-maria");
        main.findViewById(R.id.alterarsenha).performClick();
        // Change password and terms open as in-app pages with param seguranca and termos, each
        // back press must return to MaisFragment, and privacy opens an ACTION_VIEW intent outside
        // the app.
        assertTrue(shadowOf(Hospedeiro.paginaCarregada(main)).getLastLoadedUrl().contains("param=seguranca"));
        main.getOnBackPressedDispatcher().onBackPressed();
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof MaisFragment);
        main.findViewById(R.id.termo_de_uso).performClick();
        // The terms tap replaces the settings fragment, so the test waits for MaisFragment to be
        // gone before reading the loaded page.
        Hospedeiro.esperar(() -> !(main.getFragmentAtual() instanceof MaisFragment));
        assertTrue(shadowOf(Hospedeiro.paginaCarregada(main)).getLastLoadedUrl().contains("param=termos"));
        main.getOnBackPressedDispatcher().onBackPressed();
        Hospedeiro.esperar(() -> main.getFragmentAtual() instanceof MaisFragment);
        main.findViewById(R.id.politicaPrivacidade).performClick();
        Intent navegador = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        assertTrue(navegador.getDataString().endsWith("/privacidade.html"));
    }

    @Test
    public void reverIntroducaoVoltaAsConfiguracoes() throws Exception {
        BaseActivity main = abrirConfiguracoes("sessao-maria");
        // Skipping the replayed intro only finishes the onboarding and starts nothing, which
        // leaves the settings activity below it on screen.
        main.findViewById(R.id.onborad).performClick();
        Activity onboard = Hospedeiro.seguir(main);
        assertTrue(onboard instanceof OnboardActivity);
        onboard.findViewById(R.id.linkPularIntro).performClick();
        assertTrue(onboard.isFinishing());
        assertEquals(null, shadowOf(onboard).getNextStartedActivity());
    }
}
