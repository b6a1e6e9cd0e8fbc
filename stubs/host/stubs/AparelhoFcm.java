package stubs;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the device's part of Firebase Cloud Messaging (Google Play services, which
 * Robolectric lacks): a Robolectric shadow of the package-private
 * com.google.firebase.messaging.GmsRpc (named in robolectric.properties), the calls that the real
 * FirebaseMessaging makes to Play services. It hands out the installation's push token (derived
 * from the app and its sender id) and records the topics each installation is subscribed to, so that
 * getToken(), subscribeToTopic and unsubscribeFromTopic work through the real library; and of
 * com.google.firebase.messaging.Metadata, which then finds Play services present.
 */
@Implements(className = "com.google.firebase.messaging.GmsRpc", isInAndroidSdk = false)
public class AparelhoFcm {

    /** The topics each installation of the app is subscribed to, as Play services keeps them. */
    private static final Map<FirebaseApp, Set<String>> TOPICOS = new ConcurrentHashMap<>();

    @RealObject
    private Object gmsRpc;

    /** The topics this installation of the app is subscribed to. */
    public static Set<String> topicos() {
        return topicos(FirebaseApp.getInstance());
    }

    private static Set<String> topicos(FirebaseApp app) {
        return TOPICOS.computeIfAbsent(app, a -> ConcurrentHashMap.newKeySet());
    }

    private Set<String> topicosDoApp() throws ReflectiveOperationException {
        Field app = gmsRpc.getClass().getDeclaredField("app");
        app.setAccessible(true);
        return topicos((FirebaseApp) app.get(gmsRpc));
    }

    private static final long IDA_E_VOLTA_MS = 100;
    private static final ScheduledExecutorService PLAY_SERVICES = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "play-services");
        t.setDaemon(true);
        return t;
    });

    /** The push token Play services gives this installation of the app. */
    public static String token() {
        FirebaseApp app = FirebaseApp.getInstance();
        String origem = app.getApplicationContext().getPackageName() + "/" + app.getOptions().getGcmSenderId();
        // In this stub the token is fixed for each package and sender id. Real FCM tokens come
        // from the server and can change.
        return "fcm-" + UUID.nameUUIDFromBytes(origem.getBytes(StandardCharsets.UTF_8));
    }

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult(token());
    }

    @Implementation
    protected Task<?> subscribeToTopic(String token, String topico) throws ReflectiveOperationException {
        Set<String> topicos = topicosDoApp();
        return responder(() -> topicos.add(topico));
    }

    @Implementation
    protected Task<?> unsubscribeFromTopic(String token, String topico) throws ReflectiveOperationException {
        Set<String> topicos = topicosDoApp();
        return responder(() -> topicos.remove(topico));
    }

    /**
     * Play services does what it is asked and answers after a round trip, on its own thread. An
     * instant answer would let the library's topic sync end before it marks itself as scheduled
     * (TopicsSubscriber sets that mark after scheduling), and no later sync would ever start.
     */
    private static Task<Void> responder(Runnable pedido) {
        TaskCompletionSource<Void> resposta = new TaskCompletionSource<>();
        PLAY_SERVICES.schedule(() -> {
            pedido.run();
            resposta.setResult(null);
        }, IDA_E_VOLTA_MS, TimeUnit.MILLISECONDS);
        return resposta.getTask();
    }

    /** Play services as Firebase Messaging looks for them before it syncs topics: present. */
    @Implements(className = "com.google.firebase.messaging.Metadata", isInAndroidSdk = false)
    public static class PlayServices {

        @Implementation
        protected boolean isGmscorePresent() {
            // This stub always returns true. The real Metadata checks whether Play services is
            // installed.
            return true;
        }
    }
}
