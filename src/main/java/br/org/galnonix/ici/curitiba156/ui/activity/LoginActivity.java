/*
 * Sign-in entry screen. It clears the app-wide session, reads its launching Intent's handoff
 * extras and removes each one, and then hosts LoginFragment. On first creation it can instead
 * forward to the main screen with a pending solicitation or the messages and settings flags.
 * Values it keeps are exposed through synchronized getters, which read without clearing, unlike
 * MainActivity's. The instance-state methods carry these values across recreation, and resetParams
 * drops them.
 */
package br.org.galnonix.ici.curitiba156.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.ui.activity.base.BaseActivityNavigation;
import br.org.galnonix.ici.curitiba156.ui.fragment.LoginFragment;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

import com.google.gson.Gson;

public class LoginActivity extends BaseActivity {
        /**
         * Extra keys shared with MainActivity and OnboardActivity. Here INTENT_SOLICITACAO is read
         * as a JSON string and the other keys as booleans or strings.
         */
        public static final String INTENT_CONFIGURACAO = "CONFIGURACAO_PARAM";
    public static final String INTENT_MENSAGEM = "MENSAGEM_PARAM";
    public static final String INTENT_SOLICITACAO = "SOLICITACAO_PARAM";
    public static final String INTENT_ABRIR_SOLICITACAO = "ABRIR_SOLICITACAO_PARAM";
    public static final String INTENT_AUTOLOGIN = "AUTOLOGIN_PARAM";
    public static final String INTENT_GUID = "GUID_PARAM";
    public static final String INTENT_COOKIE = "COOKIE_PARAM";
    public static final String INTENT_TOKEN_GUID = "TOKEN_GUID_PARAM";

    private boolean abrirSolicitacao = false;
    private boolean abrirMensagens = false;
    private boolean abrirConfiguracao = false;

    /**
     * These stay null when the extras are absent, or when onCreate forwards to the main screen
     * before reading them.
     */
    private String guid = null;
    private String cookie = null;

    private Solicitacao solicitacao = null;

    public synchronized boolean getAbrirConfiguracao() {
        return abrirConfiguracao;
    }

    public synchronized boolean getAbrirMensagens() {
        return abrirMensagens;
    }

    public synchronized boolean getAbrirSolicitacao() {
        return abrirSolicitacao;
    }

    public synchronized String getCookie() {
        return cookie;
    }

    public synchronized String getLoginGuid() {
        return guid;
    }

    public synchronized Solicitacao getSolicitacao() {
        return solicitacao;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inherited flag, the signed-in user and the login flag are reset before
        // super.onCreate, so each entry to this screen starts logged out.
        isLogin = true;


        Curitiba156.SOLICITANTE = null;
        Constants.loginOk = false;

        setTheme(R.style.Theme_SAC);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        EdgeToEdge.enable(this);
        // Edge-to-edge content is padded by the system bar insets so it stays clear of the bars.
        // The insets are returned unconsumed for child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.fragment_general), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });

        // Extras are read only on first creation. After recreation the fields come from
        // onRestoreInstanceState, and the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                // Gson returns null for a missing extra. Each extra is removed right after it is
                // read, so later getIntent calls no longer see it.
                this.solicitacao = new Gson().fromJson(intent.getStringExtra(INTENT_SOLICITACAO), Solicitacao.class);
                intent.removeExtra(INTENT_SOLICITACAO);
                this.abrirSolicitacao = intent.getBooleanExtra(INTENT_ABRIR_SOLICITACAO, false);
                intent.removeExtra(INTENT_ABRIR_SOLICITACAO);
                this.abrirMensagens = intent.getBooleanExtra(INTENT_MENSAGEM, false);
                intent.removeExtra(INTENT_MENSAGEM);
                this.abrirConfiguracao = intent.getBooleanExtra(INTENT_CONFIGURACAO, false);
                intent.removeExtra(INTENT_CONFIGURACAO);

                // A solicitation with a positive protocol is checked first. The second branch
                // needs both the settings and the messages flags. Returning skips guid, cookie and
                // the login fragment.
                if (solicitacao != null && solicitacao.ProtocoloSolicitacao > 0 && Constants.loginOk && Curitiba156.SOLICITANTE != null) {
                    BaseActivityNavigation.goToMain(this, solicitacao, abrirSolicitacao, abrirMensagens, abrirConfiguracao);
                    return;
                } else if (abrirConfiguracao && abrirMensagens && Constants.loginOk && Curitiba156.SOLICITANTE != null) {
                    BaseActivityNavigation.goToMain(this, abrirMensagens, abrirConfiguracao);
                    return;
                }

                this.guid = intent.getStringExtra(INTENT_GUID);
                intent.removeExtra(INTENT_GUID);
                this.cookie = intent.getStringExtra(INTENT_COOKIE);
                intent.removeExtra(INTENT_COOKIE);
            }
            startFragment(LoginFragment.newInstance());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            this.abrirSolicitacao = savedInstanceState.getBoolean("abrirSolicitacao");
            this.abrirMensagens = savedInstanceState.getBoolean("abrirMensagens");
            this.guid = savedInstanceState.getString("guid");
            this.cookie = savedInstanceState.getString("cookie");

            // The solicitation is rebuilt from the JSON written below, and the global token guid
            // is restored with it.
            this.solicitacao = new Gson().fromJson(savedInstanceState.getString("solicitacao"), Solicitacao.class);
            Curitiba156.TOKEN_GUID = savedInstanceState.getString("TOKEN_GUID");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("abrirSolicitacao", this.abrirSolicitacao);
        outState.putBoolean("abrirMensagens", this.abrirMensagens);
        outState.putString("guid", this.guid);
        outState.putString("cookie", this.cookie);
        // The solicitation travels as a JSON string. A null value is written as "null", which Gson
        // reads back as null.
        outState.putString("solicitacao", new Gson().toJson(this.solicitacao));
        outState.putString("TOKEN_GUID", Curitiba156.TOKEN_GUID);
    }

    /**
     * Resets every handoff field to its default and leaves the global token guid untouched.
     */
    public void resetParams() {
        this.abrirMensagens = false;
        this.abrirConfiguracao = false;
        this.abrirSolicitacao = false;
        this.guid = null;
        this.cookie = null;
        this.solicitacao = null;
    }
}
