package br.org.galnonix.ici.curitiba156.controller.firebase;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.task.UsuarioTask;
import br.org.galnonix.ici.curitiba156.model.Solicitacao;
import br.org.galnonix.ici.curitiba156.ui.activity.LoginActivity;
import br.org.galnonix.ici.curitiba156.ui.activity.MainActivity;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

public class FirebaseMessaging extends FirebaseMessagingService {

    //id da notificação
    private static int ID_NOTIFICATION = 0;
    private static final int color = Util.getColor(R.color.sac_primary);

    /**
     * <p>
     *     Chamado ao receber notificação. Os dados podem vir em data
     *     (protocoloSolicitacao, title, mensagem ou body) ou no conteúdo da notificação.
     * </p>
     *
     **/
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();
        String titleAux="";
        String bodyAux="";
        FirebaseNotification firebaseNotification = null;

        //Verifica data
        if (data != null && data.size() > 0) {

            String protocoloSolicitacao = data.get("protocoloSolicitacao");
            titleAux = data.get("title");
            String mensagem = data.get("mensagem");
            // Data payloads may carry the text under "mensagem" or "body"; "mensagem" wins when
            // both are present.
            if(mensagem==null)
                mensagem = data.get("body");

            //Montando o Firebase
            if(Util.temValor(protocoloSolicitacao)){
                try {
                    //supondo que se há uma solicitacao e um protocolo então
                    // há uma solicitacao no parâmetro antigo
                    firebaseNotification =
                            new FirebaseNotification();
                    // A protocol that does not parse as a long lands in the catch, so no
                    // notification object is built and only the message text is shown.
                    firebaseNotification.protocoloSolicitacao =
                            Long.parseLong(protocoloSolicitacao);
                    firebaseNotification.mensagem = mensagem;
                    bodyAux = mensagem;
                } catch (Exception e) {
                    if (Util.temValor(mensagem))
                        bodyAux = mensagem;
                }
            }
            else
                bodyAux = mensagem;
        }
        //Caso não seja por data vem como parâmetros no conteudo
        else if(Util.temValor(remoteMessage.getNotification())){
            // Notification payloads only fill title and body; they never carry a protocol, so the
            // tap always opens the message screen.
            if(Util.temValor(remoteMessage.getNotification().getTitle()))
                titleAux = remoteMessage.getNotification().getTitle();

            if(Util.temValor(remoteMessage.getNotification().getBody()))
                bodyAux = remoteMessage.getNotification().getBody();

        }

        // Final copies so the values can be used after the branches above; each stays "" when no
        // source supplied it.
        final String title  = titleAux;
        final String body   = bodyAux;
        //intent esperando click na notificação ou evento para ler a mesma
        Intent intent;

        //Verificando se o usuário está logado
        if (Constants.loginOk && Curitiba156.SOLICITANTE!=null) {
            // se o aplicativo permanecer aberto e o cara estiver logado
            //ou já tiver feito login
            intent  = new Intent(this, MainActivity.class);
        }
        else
            intent = new Intent(this, LoginActivity.class);

        //seta a mensagem de retorno
        if(firebaseNotification!=null) {
            Solicitacao solicitacao = new Solicitacao();
            solicitacao.ProtocoloSolicitacao = firebaseNotification.protocoloSolicitacao;
            // Clearing the task makes the tapped notification start a fresh stack instead of
            // stacking on an open screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("SOLICITACAO_PARAM", new Gson().toJson(solicitacao));
        }
        else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("MENSAGEM_PARAM", true);
            intent.putExtra("CONFIGURACAO_PARAM", true);
        }

        /*Define uma "ação pendente" (ela só será executada quando o usuário
        clicar) e para isso, empacotamos a ação dentro de uma
        PendingIntent, que será passada ao Builder.*/
        @SuppressLint("UnspecifiedImmutableFlag") PendingIntent pi = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The current time as request code gives each PendingIntent its own identity, so a new
            // notification does not replace the extras of an earlier one.
            pi = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pi = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        /*
            Configura as informações que aparecerão na notificação
            quando ela chegar no celular
        */
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle().bigText(body).setBigContentTitle(title);

        try {
            //Criando canal
            NotificationManager notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
            String channelId  = getString(R.string.default_notification_channel_id);
            // The channel is created only once; later messages reuse it, so changing importance
            // here does not affect installs that already have it.
            if(notificationManager.getNotificationChannel(channelId)==null) {
                NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.default_notification_channel_id), NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(getString(R.string.default_notification_channel_id));
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                    getString(R.string.default_notification_channel_id))
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.sac_status_bar)
                    .setColor(color)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(bigText)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setContentIntent(pi);

            /* Cria a notificação */
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(FirebaseMessaging.this);

            // The notification is posted only when notifications are enabled for the app;
            // otherwise the message is dropped silently.
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                // cada notificação recebe um novo id
                notificationManagerCompat.notify(ID_NOTIFICATION++, builder.build());
            }

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * <p>É chamado automaticamente pelo FMS onde cria o token de acesso do dispositivo.</p>
     *
     * @param token : token de acesso do dispositivo, gerado pelo FMS
     *
    **/
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // The new token is sent to the server only for a logged-in requester; otherwise it is not
        // sent from here.
        if(Curitiba156.SOLICITANTE != null) {
            new GeneralTaskService(null).addTask(new UsuarioTask(null, token));
        }

    }

}
