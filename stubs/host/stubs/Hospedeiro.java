package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.ui.activity.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Security;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * The host's part of running the app under Robolectric, shared by the start command (IniciarApp)
 * and the tests: starts the stand-in servers (city API, address API, Directions), initialises
 * Firebase as FirebaseInitProvider does on a device, follows the activities the app starts, waits
 * for its background tasks, and shows what a screen shows (its visible texts, and a PNG of its
 * window).
 */
public final class Hospedeiro {

    private static final long ESPERA_MAXIMA = 20000;

    private Hospedeiro() {
    }

    public static ServidorCidade preparar(Context context) throws Exception {
        // Each test is a new installation of the app: Firebase starts afresh on this test's
        // application, with no topic operations left queued by the one before.
        if (!FirebaseApp.getApps(context).isEmpty() && FirebaseApp.getInstance().getApplicationContext() != context.getApplicationContext()) {
            FirebaseApp.clearInstancesForTest();
            Method limpar = Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredMethod("clearCaches");
            limpar.setAccessible(true);
            limpar.invoke(null);
        }
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
        // Each Robolectric sandbox (one per graphics mode, say) has its own copy of the class.
        if (!(Security.getProvider("AndroidKeyStore") instanceof CofreDeChaves)) {
            Security.removeProvider("AndroidKeyStore");
            Security.addProvider(new CofreDeChaves());
        }
        ServidorRotas.iniciar(ServidorEnderecos.iniciar());
        return ServidorCidade.iniciar();
    }

    /** Runs the main looper until the condition gives a value other than null or false. */
    public static <T> T esperar(Supplier<T> condicao) {
        long fim = System.currentTimeMillis() + ESPERA_MAXIMA;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T valor = condicao.get();
            if (valor != null && !Boolean.FALSE.equals(valor)) {
                return valor;
            }
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("A condição não foi atendida em " + ESPERA_MAXIMA + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until no task thread of the app (the "sac" thread group of AbstractTaskService) is
     * running or blocked, and the main looper has run what they posted.
     */
    public static void esperarTarefas() {
        esperar(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getThreadGroup() != null
                && "sac".equals(t.getThreadGroup().getName())
                && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one, and starts it as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity seguir(Activity origem) throws ClassNotFoundException {
        Intent intent = esperar(() -> shadowOf(origem).getNextStartedActivity());
        Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /**
     * Rebuilds the activity from the state it saves, as the system does when the phone turns:
     * pause, stop, save, destroy, then a new one from that state.
     */
    public static Activity recriar(Activity activity) {
        Instrumentation sistema = InstrumentationRegistry.getInstrumentation();
        Bundle estado = new Bundle();
        sistema.callActivityOnPause(activity);
        sistema.callActivityOnStop(activity);
        sistema.callActivityOnSaveInstanceState(activity, estado);
        sistema.callActivityOnDestroy(activity);
        Activity nova = Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(estado).get();
        esperarTarefas();
        return nova;
    }

    /** Answers the app's permission request as a person who allows it. */
    public static void permitir(Activity activity) {
        ShadowActivity.PermissionsRequest pedido = esperar(() -> shadowOf(activity).getLastRequestedPermission());
        // The request also went out as an intent to the system's permission screen.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity.getApplication()).grantPermissions(pedido.requestedPermissions);
        int[] respostas = new int[pedido.requestedPermissions.length];
        activity.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, respostas);
    }

    /** The app's web view (R.id.webView) once it has been given a URL to load. */
    public static WebView paginaCarregada(Activity activity) {
        return esperar(() -> {
            View v = activity.findViewById(R.id.webView);
            return v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null ? (WebView) v : null;
        });
    }

    /**
     * Plays the e-Cidadão sign-on page, which a WebView under Robolectric doesn't load: once the
     * app's web view has loaded the sign-on URL, the page redirects (the WebViewClient's
     * onPageStarted and onPageFinished with the redirect URL) and its script hands the session and its date to the
     * registered HTMLOUT interface, on the WebView's JavaBridge thread.
     */
    public static void paginaECidadao(Activity activity, String sessao) throws Exception {
        WebView web = paginaCarregada(activity);
        ShadowWebView sombra = shadowOf(web);
        Uri pagina = Uri.parse(sombra.getLastLoadedUrl());
        String redirect = pagina.getScheme() + "://" + pagina.getHost() + "/redirect";
        sombra.getWebViewClient().onPageStarted(web, redirect, null);
        sombra.getWebViewClient().onPageFinished(web, redirect);
        Object htmlout = sombra.getJavascriptInterface("HTMLOUT");
        Method processHTML = htmlout.getClass().getMethod("processHTML", String.class, String.class);
        processHTML.setAccessible(true);
        HandlerThread ponte = new HandlerThread("JavaBridge");
        ponte.start();
        CountDownLatch feito = new CountDownLatch(1);
        new Handler(ponte.getLooper()).post(() -> {
            try {
                processHTML.invoke(htmlout, sessao, String.valueOf(System.currentTimeMillis()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            } finally {
                feito.countDown();
            }
        });
        if (!feito.await(ESPERA_MAXIMA, TimeUnit.MILLISECONDS)) {
            throw new AssertionError("A página do e-Cidadão não respondeu");
        }
        ponte.quitSafely();
    }

    /**
     * From the launcher, with the onboarding already seen: the splash, the login screen with its
     * permission request allowed, and its version check.
     */
    public static Activity abrirLogin() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES_ONBOARD_NOVA8", Context.MODE_PRIVATE)
                .edit().putBoolean("ONBOARD_VISUALIZADO_NOVO", true).commit();
        Activity login = seguir(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        permitir(login);
        esperarTarefas();
        return login;
    }

    /** From the login screen: Entrar, the sign-on page's part with the session, and the screen it opens. */
    public static Activity entrar(Activity login, String sessao) throws Exception {
        login.findViewById(R.id.btLogin).performClick();
        paginaECidadao(login, sessao);
        Activity main = seguir(login);
        esperarTarefas();
        return main;
    }

    /**
     * Installs another app on the device as the system would: its package, with one activity that
     * answers the filter (an app's launcher, the phone app's calls...).
     */
    public static void instalarApp(String pacote, IntentFilter filtro) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = pacote;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = pacote;
        pm.installPackage(app);
        ComponentName atividade = new ComponentName(pacote, pacote + ".Inicio");
        pm.addActivityIfNotPresent(atividade);
        pm.addIntentFilterForActivity(atividade, filtro);
    }

    /** The device's camera app, which answers MediaStore.ACTION_IMAGE_CAPTURE. */
    public static void instalarCamera() throws Exception {
        // FileProvider keeps the app's folders in a static cache, and each test has a data folder of its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        instalarApp("br.exemplo.camera", filtro);
    }

    /** A photo: a JPEG of one colour, largura x altura pixels. */
    private static void foto(OutputStream out, int cor, int largura, int altura) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(cor);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    /** The camera app's part: takes a photo into the file the capture intent names, and answers OK. */
    public static void fotografar(Activity activity, int cor, int largura, int altura) throws Exception {
        ShadowActivity.IntentForResult pedido = esperar(() -> shadowOf(activity).getNextStartedActivityForResult());
        Uri destino = pedido.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        foto(activity.getContentResolver().openOutputStream(destino), cor, largura, altura);
        shadowOf(activity).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent());
    }

    /** The gallery's part: answers the app's pick (its chooser) with a photo the person had. */
    public static void escolherNaGaleria(Activity activity, int cor, int largura, int altura) throws Exception {
        ShadowActivity.IntentForResult pedido = esperar(() -> shadowOf(activity).getNextStartedActivityForResult());
        File arquivo = File.createTempFile("galeria", ".jpg", activity.getCacheDir());
        foto(new FileOutputStream(arquivo), cor, largura, altura);
        shadowOf(activity).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(arquivo)));
    }

    /**
     * The app's messaging service, as the device finds it: the service of the app that handles
     * com.google.firebase.MESSAGING_EVENT with the highest priority, created and started.
     */
    @SuppressWarnings("unchecked")
    public static FirebaseMessagingService servicoDePush() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent evento = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo servico = app.getPackageManager().queryIntentServices(evento, 0).stream()
                .max(Comparator.comparingInt(r -> r.priority)).get();
        return Robolectric.setupService((Class<? extends FirebaseMessagingService>) Class.forName(servico.serviceInfo.name));
    }

    /**
     * Play services' part when a push arrives: hands the app's service the message, from the
     * sender ("/topics/NAME" for a topic), with its data.
     */
    public static void receberPush(String de, Map<String, String> dados) throws ClassNotFoundException {
        Bundle mensagem = new Bundle();
        mensagem.putString("from", de);
        dados.forEach(mensagem::putString);
        servicoDePush().onMessageReceived(new RemoteMessage(mensagem));
    }

    /** The system's part when a person taps a notification: starts the activity of its intent. */
    @SuppressWarnings("unchecked")
    public static Activity tocarNotificacao(Notification notificacao) throws ClassNotFoundException {
        Intent intent = shadowOf(notificacao.contentIntent).getSavedIntent();
        Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** The texts a person sees on the screen, one a line. */
    public static String textos(View raiz) {
        StringBuilder sb = new StringBuilder();
        juntarTextos(raiz, sb);
        return sb.toString();
    }

    private static void juntarTextos(View v, StringBuilder sb) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                juntarTextos(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /**
     * Prints the screen's texts and saves a picture of it as target/telas/nome.png, with the
     * dialog that shows over it, if any.
     */
    public static void mostrar(Activity activity, String nome) throws Exception {
        View raiz = activity.getWindow().getDecorView();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        View janela = dialogo != null && dialogo.isShowing() ? dialogo.getWindow().getDecorView() : null;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(raiz.getWidth(), 1), Math.max(raiz.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        raiz.draw(canvas);
        if (janela != null) {
            canvas.drawARGB(120, 0, 0, 0);
            canvas.translate((raiz.getWidth() - janela.getWidth()) / 2f, (raiz.getHeight() - janela.getHeight()) / 2f);
            janela.draw(canvas);
        }
        // Printed after drawing, which runs what waits for a frame (a pager's scroll, say).
        System.out.println("== " + nome + " (" + activity.getClass().getSimpleName() + ")\n" + textos(raiz)
                + (janela != null ? "-- diálogo:\n" + textos(janela) : ""));
        File pasta = new File("target/telas");
        pasta.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pasta, nome + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
