/*
 * Sets up process-wide state before any activity runs: it installs multidex, stores the
 * application context in Constants, loads the saved notification choice, resets the login and
 * update flags, starts the local database and prepares storage paths. It then puts a
 * crash-reporting handler in front of the existing default handler. It also hooks every
 * FragmentActivity so that each fragment is timed with a Firebase Performance trace from creation
 * to resume. The public static fields are global mutable state shared with the rest of the app,
 * and they last only as long as the process.
 */
package br.org.galnonix.ici.curitiba156;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import br.org.galnonix.ici.curitiba156.controller.client.response.SubdivisaoPoste;
import br.org.galnonix.ici.curitiba156.model.Subdivisao;
import br.org.galnonix.ici.curitiba156.model.Usuario;
import br.org.galnonix.ici.curitiba156.model.database.DataBase;
import br.org.galnonix.ici.curitiba156.model.imagemrecon.ReconServices;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;

public class Curitiba156 extends MultiDexApplication {
    public static final String PROVIDER = "br.org.galnonix.ici.curitiba156.fileprovider";
    public static final int DATA_MINIMA_CADASTRO = 18;
    public static final int MIN_SENHA = 8;
    public static final int MAX_SENHA = 16;
    /**
     * The list is shared by the whole process and starts empty on each launch.
     */
    public static List<ReconServices> RECON_SERVCICES = new ArrayList<>();

    public static FirebaseAnalytics mFirebaseAnalytics;

    public static final String TITULO_MENSAGENS = "Mensagens";
    public static final String TITULO_MENSAGEM = "Mensagem";
    public static final String TITULO_NOTIFICACOES = "Notificações";
    public static final String TITULO_CONFIGURACOES = "Configurações";
    public static final String TITULO_ONIBUS = "Ônibus";

    public static Subdivisao SUBDIVISAO_DOACAO = new Subdivisao(3595);
    /**
     * This starts null and has no value until other code assigns one.
     */
    public static SubdivisaoPoste SUBDIVISAO_POSTE;

    public static final int CODIGO_INFORMACAO_FALACURITIBA = 5693;
    /**
     * This flag, SOLICITANTE and TOKEN_GUID are plain statics, so they go back to their initial
     * values whenever the process restarts.
     */
    public static boolean EMAIL_ALTERADO = false;

    public static Usuario SOLICITANTE;
    public static String TOKEN_GUID;

    /**
     * The field starts true, and onCreate sets it to true again, so each process start begins with
     * an update pending.
     */
    public static boolean ATUALIZAR_SISTEMA = true;

    /**
     * Interface fields are implicitly public static final, so CENTER is built once when the
     * interface is first used.
     */
    public static interface ID_CLIENTE {
        String PAIS = "BR";
        String CIDADE = "Curitiba";
        String UF = "PR";
        int ID = 46;
        String WEBSITE = "http://www.city.example/";
        String PREFEITURA = "Governo Local Exemplo";
        LatLng CENTER = new LatLng(-25.4244287, -49.2653819);
    }

    /**
     * RECEBER_NOTIFICACOES is read in onCreate from the "PREFERENCES_LOGIN" file, so other code
     * that writes it must use that same file.
     */
    public static interface PREFERENCES {
        String TOUCH_ID_LOGIN = "TOUCH_ID_LOGIN";
        String SESSAO_ECIDADAO = "SESSAO_ECIDADAO";
        String RECEBER_NOTIFICACOES = "RECEBER_NOTIFICACOES";
        String ONBOARD_VISUALIZADO = "ONBOARD_VISUALIZADO_NOVO";
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here runs before onCreate, so the classes used in onCreate can already be
        // loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is stored rather than an activity, so static helpers such as
        // Curitiba156ClientAuth can reach SharedPreferences without holding a screen. This must
        // happen before any of them is called.
        Constants.activity = getApplicationContext();

        SharedPreferences prefs = Constants.activity.getSharedPreferences("PREFERENCES_LOGIN", Context.MODE_PRIVATE);
        // If the value was never saved, it defaults to false, so notifications start switched off.
        Constants.recebeNotificacao = prefs.getBoolean(PREFERENCES.RECEBER_NOTIFICACOES, false);

        ATUALIZAR_SISTEMA = true;
        // Login state is not carried across process restarts.
        Constants.loginOk = false;
        DataBase.startDataBase();

        Util.setPath(null, 2, true);
        Util.setPath(null, 1, false);
        Util.setPath(Util.getFile(1, "usuario/"), 1, false);
        Util.setPath(Util.getFile(1, "solicitacao/"), 1, false);

        // The previous default handler is passed in, so the platform's usual crash handling still
        // runs after reporting.
        Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                // Only a FragmentActivity exposes a support FragmentManager, so fragments in other
                // activities are not traced. The true flag passed with the callbacks also covers
                // nested child fragments.
                if (activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getSupportFragmentManager()
                            .registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                                // There is one field per activity, so the trace stopped on resume
                                // is the one from the most recently created fragment.
                                private Trace trace;

                                @Override
                                public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, Bundle savedInstanceState) {
                                    // The trace is named after the fragment's simple class name,
                                    // so all instances of one fragment class are reported under
                                    // the same name.
                                    trace = FirebasePerformance.getInstance().newTrace(f.getClass().getSimpleName());
                                    trace.start();
                                }

                                @Override
                                public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                                    // This guards against a resume callback for a fragment that
                                    // was created before this callback object was registered.
                                    if (trace != null) {
                                        trace.stop();
                                    }
                                }
                            }, true);
                }
            }

            // The remaining callbacks do nothing; they exist only because the interface requires
            // them.
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // Não utilizado
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Não utilizado
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                // Não utilizado
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // Não utilizado
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                // Não utilizado
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Não utilizado
            }
        });
    }
}
