/*
 * Logs a view-item event to Firebase Analytics through the shared instance on Curitiba156. The
 * event carries the item id, the item name and the MODELO value under a custom SOLICITACAO key.
 * The two public constants are ready-made strings that callers can pass as that value.
 */
package br.org.galnonix.ici.curitiba156.controller.firebase;

import android.os.Bundle;

import br.org.galnonix.ici.curitiba156.Curitiba156;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEvents {

    public static final String EVENT_SOLICITACAO_COM_RECONHECIMENTO = "SOLICITACAO_COM_RECONHECIMENTO";
    public static final String EVENT_SOLICITACAO_SEM_RECONHECIMENTO = "SOLICITACAO_SEM_RECONHECIMENTO";

    /**
     * <p>Seta os eventos do Firebase.</p>
     *
     * @param itemName : nome item
     * @param itemID : id item
     * @param MODELO : tipo de evento
     *
     */
    public static void setScreenEvent(String itemName, String itemID, String MODELO){
        // If the shared analytics instance is still null, the call logs nothing and raises no
        // error.
        if (Curitiba156.mFirebaseAnalytics!=null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemID);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            bundle.putString("SOLICITACAO", MODELO);
            Curitiba156.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }
    }
}
