/*
 * Handles uncaught exceptions by logging the throwable, recording it with Firebase Crashlytics,
 * and then passing it to the handler it replaced, which Curitiba156 supplies when installing it.
 */
package br.org.galnonix.ici.curitiba156;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public GlobalExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
        Log.e("GlobalExceptionHandler", "Erro capturado:", throwable);

        FirebaseCrashlytics.getInstance().recordException(throwable);

        // When there is no previous handler, reporting still happens, and the thread then ends as
        // usual.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
