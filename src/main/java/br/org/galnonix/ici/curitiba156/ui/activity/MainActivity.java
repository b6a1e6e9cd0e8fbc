/*
 * Main screen shown after login. It rebuilds app-wide session statics from saved state and reads
 * navigation extras from its Intent. It redirects to LoginActivity when the login check fails or
 * no user is set, and otherwise hosts MainFragment. Fragments hand data over through synchronized
 * setters and consume-once getters, which return the value and reset the field. The map pole pair
 * from the listener interface follows the same rule.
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
import br.org.galnonix.ici.curitiba156.controller.client.response.PosteResponse;
import br.org.galnonix.ici.curitiba156.controller.client.response.SubdivisaoPoste;
import br.org.galnonix.ici.curitiba156.model.Assunto;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.model.Subdivisao;
import br.org.galnonix.ici.curitiba156.model.TotalSolicitacao;
import br.org.galnonix.ici.curitiba156.model.Usuario;
import br.org.galnonix.ici.curitiba156.ui.activity.base.BaseActivityNavigation;
import br.org.galnonix.ici.curitiba156.ui.fragment.MainFragment;
import br.org.galnonix.ici.curitiba156.ui.fragment.base.MapaBaseFragment156Listener;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements MapaBaseFragment156Listener {

    private static final String STATE_FILE = "main.state";

    /**
     * Static list shared app-wide. The instance-state methods save and restore it as JSON.
     */
    public static List<TotalSolicitacao> totaisSolicitacao = new ArrayList();
    
    private Assunto assunto = null;

    private Subdivisao subdivisao = null;
    
    private PosteResponse posteMapa = null;

    private Solicitacao solicitacao = null;

    private boolean abrirSolicitacao = false;
    private boolean abrirMensagem = false;
    private boolean abrirConfiguracao = false;
    
    private boolean novaFoto = false;
    private boolean novaCategoria = false;

    /**
     * Consume-once read. For example, after the flag is set, the first call returns true and
     * resets it, and the next call returns false. The lock keeps the read-and-reset from
     * interleaving with a setter.
     */
    public synchronized boolean getAbrirConfiguracao() {
        boolean b = this.abrirConfiguracao;
        this.abrirConfiguracao = false;
        return b;
    }

    public synchronized boolean getAbrirMensagem() {
        boolean b = this.abrirMensagem;
        this.abrirMensagem = false;
        return b;
    }

    public synchronized boolean getAbrirSolicitacao() {
        boolean b = this.abrirSolicitacao;
        this.abrirSolicitacao = false;
        return b;
    }

    /**
     * Same pattern for objects: after setAssunto(a), the first call returns a and the next returns
     * null.
     */
    public synchronized Assunto getAssunto() {
        Assunto assunto = this.assunto;
        this.assunto = null;
        return assunto;
    }

    public synchronized boolean getNovaCategoria() {
        boolean b = this.novaCategoria;
        this.novaCategoria = false;
        return b;
    }

    public synchronized boolean getNovaFoto() {
        boolean b = this.novaFoto;
        this.novaFoto = false;
        return b;
    }

    @Override
    public synchronized PosteResponse getPosteFromMap() {
        // A null field returns null; otherwise the value is returned and the field cleared.
        PosteResponse poste =  this.posteMapa;
        if(this.posteMapa != null){
            this.posteMapa = null;
            return poste;
        }
        return null;
    }

    public synchronized Solicitacao getSolicitacao() {
        Solicitacao solicitacao = this.solicitacao;
        this.solicitacao = null;
        return solicitacao;
    }

    public synchronized Subdivisao getSubdivisao() {
        Subdivisao subdivisao = this.subdivisao;
        this.subdivisao = null;
        return subdivisao;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_SAC_NavigationDrawer);
        super.onCreate(savedInstanceState);

        Curitiba156.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_main);
        EdgeToEdge.enable(this);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });

        // The statics do not survive process death, so they are rebuilt here before the login
        // check reads them. Only the donation service code is saved, and a new Subdivisao is built
        // from it.
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            Constants.loginOk = savedInstanceState.getBoolean("loginOk");
            Curitiba156.SOLICITANTE = gson.fromJson(savedInstanceState.getString("SOLICITANTE"), Usuario.class);
            Curitiba156.ATUALIZAR_SISTEMA = savedInstanceState.getBoolean("ATUALIZAR_SISTEMA");
            Curitiba156.TOKEN_GUID = savedInstanceState.getString("TOKEN_GUID");
            Curitiba156.SUBDIVISAO_POSTE = gson.fromJson(savedInstanceState.getString("SUBDIVISAO_POSTE"), SubdivisaoPoste.class);
            Curitiba156.SUBDIVISAO_DOACAO = new Subdivisao(savedInstanceState.getInt("CODIGO_SERVICO_DOACAO"));
            // TypeToken keeps the List element type, which erasure would otherwise drop before
            // Gson builds the TotalSolicitacao items.
            totaisSolicitacao = gson.fromJson(savedInstanceState.getString("totaisSolicitacao"), new TypeToken<List<TotalSolicitacao>>(){}.getType());
        }
        
        String guid = null;
        Intent intent = getIntent();
        if (intent != null) {
            this.abrirSolicitacao = intent.getBooleanExtra(LoginActivity.INTENT_ABRIR_SOLICITACAO, false);
            intent.removeExtra(LoginActivity.INTENT_ABRIR_SOLICITACAO);
            // Unlike the flags, the solicitation extra stays on the intent until the login check
            // below passes.
            this.solicitacao = new Gson().fromJson(intent.getStringExtra(LoginActivity.INTENT_SOLICITACAO), Solicitacao.class);
            guid = intent.getStringExtra(LoginActivity.INTENT_GUID);
            this.abrirMensagem = intent.getBooleanExtra(LoginActivity.INTENT_MENSAGEM, false);
            intent.removeExtra(LoginActivity.INTENT_MENSAGEM);
            this.abrirConfiguracao = intent.getBooleanExtra(LoginActivity.INTENT_CONFIGURACAO, false);
            intent.removeExtra(LoginActivity.INTENT_CONFIGURACAO);

            // An incoming guid forces a new login: clearing the flag and the user makes the check
            // below fail.
            if(Util.temValor(guid)){
                Constants.loginOk = false;
                Curitiba156.SOLICITANTE = null;
            }
        }

        // If the base-class checkLogin fails or no user is set, the screen goes to login. It
        // passes the guid when present, otherwise the pending solicitation, plus the
        // open-solicitation flag. Returning skips starting the fragment.
        if (!checkLogin() || Curitiba156.SOLICITANTE == null){
            if(Util.temValor(guid)){
                BaseActivityNavigation.goToLogin(this, guid, this.abrirSolicitacao);
            }else
                BaseActivityNavigation.goToLogin(this, this.solicitacao, this.abrirSolicitacao);
            return;
        }
        if (intent != null) {
            intent.removeExtra(LoginActivity.INTENT_SOLICITACAO);
        }
        // On recreation the fragment manager restores the fragment, so it is started only the
        // first time.
        if (savedInstanceState == null) {
            startFragment(MainFragment.newInstance());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on each resume, because LoginActivity.onCreate clears these statics while
        // this screen may be in the background.
        if (Curitiba156.SOLICITANTE == null || !Constants.loginOk) {
            BaseActivityNavigation.goToLogin(this, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes each static that onCreate restores, with objects stored as JSON strings.
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        outState.putBoolean("loginOk", Constants.loginOk);
        outState.putString("SOLICITANTE", gson.toJson(Curitiba156.SOLICITANTE));
        outState.putBoolean("ATUALIZAR_SISTEMA", Curitiba156.ATUALIZAR_SISTEMA);
        outState.putString("TOKEN_GUID", Curitiba156.TOKEN_GUID);
        outState.putInt("CODIGO_SERVICO_DOACAO", Curitiba156.SUBDIVISAO_DOACAO.CodigoServico);
        outState.putString("SUBDIVISAO_POSTE", gson.toJson(Curitiba156.SUBDIVISAO_POSTE));
        outState.putString("totaisSolicitacao", gson.toJson(totaisSolicitacao));
    }

    /**
     * Setters only store the value; the matching getter clears it on its first read.
     */
    public synchronized void setAssunto(Assunto assunto) {
        this.assunto = assunto;
    }

    public synchronized void setNovaCategoria(boolean isNovaCategoria) {
        this.novaCategoria = isNovaCategoria;
    }

    public synchronized void setNovaFoto(boolean isNovaFoto) {
        this.novaFoto = isNovaFoto;
    }

    @Override
    public synchronized void setPostefromMap(PosteResponse posteResponse) {
        this.posteMapa = posteResponse;
    }

    public synchronized void setSolicitacao(Solicitacao solicitacao) {
        this.solicitacao = solicitacao;
    }

    public synchronized void setSubdivisao(Subdivisao subdivisao) {
        this.subdivisao = subdivisao;
    }
}
