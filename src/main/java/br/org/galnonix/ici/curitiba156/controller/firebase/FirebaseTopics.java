package br.org.galnonix.ici.curitiba156.controller.firebase;

import android.util.Log;

import br.org.galnonix.ici.curitiba156.controller.client.request.TopicoRequest;

/**
 *
 *  Classe para atualizar os tópicos do Firebase na habilitação da notificação por tópicos.
 *
 */
public class FirebaseTopics {

    private static final String TAG = "TopicoFirebase";

    /**
     * <p>Habilita / desabilita os tópicos do AFirebase.</p>
     *
     * @param topicoRequest : objeto de tópico do Firebase
     *
     */
    public static void atualizarTopicoFirebase(TopicoRequest topicoRequest){
        //TOPICO
        if(topicoRequest!=null && topicoRequest.ativar){
            // Subscribing or unsubscribing is asynchronous; the log line only says the request was
            // issued.
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(topicoRequest.topico);
            Log.i(TAG, "Cadastrado topico: "+topicoRequest.topico);
        }
        else if(topicoRequest!=null && !topicoRequest.ativar){
            com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic(topicoRequest.topico);
            Log.i(TAG, "Descadastrado topico: "+topicoRequest.topico);
        }
    }

}
