/*
 * Asks the user for biometric authentication and reports the outcome as a boolean through
 * BiometricListener. displayBiometricAuthentication picks the path by API level: below Android P
 * it shows the fragment's cancel dialog and runs FingerprintManagerCompat.authenticate with a
 * cipher bound to a freshly generated keystore key; from P on it shows the AndroidX
 * BiometricPrompt. Both paths report true on success and false on a rejected attempt or an error.
 * stop cancels a pending fingerprint scan and dismisses the dialog, and it is reached from the
 * success and error callbacks and from the dialog's cancel button.
 */
package br.org.galnonix.ici.icilibrary.controller.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

import java.security.KeyStore;
import java.util.UUID;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

@SuppressLint("MissingPermission")
public class Biometria {
    private CancellationSignal cancelSignal;
    private BiometricListener listener;
    private BaseFragment fragment;

    /**
     * Keystore alias, a random UUID made once when the class loads, so it stays fixed for the life
     * of the process and differs between processes.
     */
    private static final String KEY_NAME = UUID.randomUUID().toString();

    /**
     * Dialog shown during the fingerprint scan; set by showModal and cleared by hideModal.
     */
    private Dialog modal;

    public Biometria(BaseFragment fragment, BiometricListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @TargetApi(23)
    private void generateSecretKey(KeyGenParameterSpec keyGenParameterSpec) throws Exception {
        // Creates an AES key inside the Android keystore under the alias and limits given in the
        // spec; getSecretKey later reads it back by that alias.
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        keyGenerator.init(keyGenParameterSpec);
        keyGenerator.generateKey();
    }

    @TargetApi(28)
    private void displayBiometricPrompt() {
        // Callbacks run on the activity's main-thread executor, so the listener may touch the UI
        // directly.
        final Executor executor = ContextCompat.getMainExecutor(this.fragment.activity);
        final BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, final CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Errors include the user pressing the negative button or dismissing the prompt,
                // and each of them reports false.
                listener.onBiometricResult(false);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // Fires for each rejected attempt while the prompt stays open, so the listener can
                // receive false several times before a final result.
                listener.onBiometricResult(false);
            }

            @Override
            public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                listener.onBiometricResult(true);
            }
        };

        // PromptInfo.Builder requires a negative button text when device credentials are not
        // allowed; build throws without it.
        new BiometricPrompt(this.fragment.activity, executor, callback).authenticate(
                new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometria login for my app")
                .setSubtitle("Log in using your biometric credential")
                .setNegativeButtonText("Use account password")
                .build());
    }

    @TargetApi(23)
    private void displayFingerPrintPrompt() {
        // When isBiometricAvailable is false nothing happens and the listener is never called.
        if (isBiometricAvailable(this.fragment.activity)) {
            try {
                final FingerprintManagerCompat fingerprintManager =
                        FingerprintManagerCompat.from(this.fragment.activity);

                // A new CancellationSignal for each scan; stop cancels and clears it, so a
                // canceled signal is not used again.
                this.cancelSignal = new CancellationSignal();

                // mostra modal
                this.showModal();

                // The CryptoObject wraps a cipher initialised with a key that demands user
                // authentication; getCipher runs here, after the dialog is already shown, and
                // flags 0 with a null handler leave the library's defaults in place.
                fingerprintManager.authenticate(
                        new FingerprintManagerCompat.CryptoObject(getCipher()),
                        0,
                        this.cancelSignal,

                        new FingerprintManagerCompat.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errorCode, CharSequence errString) {
                                super.onAuthenticationError(errorCode, errString);
                                // stop may already have run when this error arrives; running it
                                // again has no further effect because it checks and clears
                                // cancelSignal and hideModal checks the dialog.
                                stop();
                                listener.onBiometricResult(false);
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                super.onAuthenticationFailed();
                                // A rejected finger does not end the scan; false is reported while
                                // the sensor keeps listening.
                                listener.onBiometricResult(false);
                            }

                            @Override
                            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                                super.onAuthenticationHelp(helpCode, helpString);
                                fragment.activity.showLongToast("Posicione seu dedo ou limpe o sensor.");
                            }

                            @Override
                            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                                super.onAuthenticationSucceeded(result);
                                stop();
                                listener.onBiometricResult(true);
                            }
                        },
                        null
                );

            } catch (Exception e) {
                // Setup failures, including the message that getCipher puts on its exception,
                // reach the user as a toast.
                e.printStackTrace();
                this.fragment.activity.showLongToast(e.getMessage());
            }
        }
    }

    /**
     * True when at least one fingerprint is enrolled; sensor hardware is not checked here.
     */
    public static boolean hasFingerPrint(Context context) {
        final FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        return fingerprintManager.hasEnrolledFingerprints();
    }

    private synchronized void hideModal() {
        // Synchronized with showModal and stop so the field is not swapped between the check and
        // the dismiss.
        final Dialog modal = this.modal;

        if (modal != null && modal.isShowing()) {
            modal.dismiss();
        }

        this.modal = null;
    }

    @TargetApi(23)
    private Cipher getCipher() throws Exception {
        try {
            // Each call generates a new key under KEY_NAME before building the cipher, so every
            // scan uses a freshly created key that becomes usable only after the user
            // authenticates.
            generateSecretKey(new KeyGenParameterSpec.Builder(
                    KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .build());

            // AES/CBC/PKCS7Padding matches the block mode and padding the key was limited to
            // above; a different transformation would be rejected at init.
            Cipher mCipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);

            SecretKey keyspec = getSecretKey();
            mCipher.init(Cipher.ENCRYPT_MODE, keyspec);
            return mCipher;

        } catch (Exception e) {
            // Any failure from key generation or cipher setup comes out with this one message,
            // which displayFingerPrintPrompt shows as a toast; the underlying exception is not
            // attached.
            throw new Exception("Não foi possível ativar o leitor de impressão digital.");
        }
    }

    @TargetApi(23)
    private SecretKey getSecretKey() throws Exception {
        KeyStore keyStore;

        // load(null) must come before reading an AndroidKeyStore instance; the key has no
        // password, so null is passed to getKey.
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        return (SecretKey) keyStore.getKey(KEY_NAME, null);
    }

    public static boolean isBiometricAvailable(BaseActivity activity) {
        // Below API 28 both sensor hardware and an enrolled fingerprint are required; from 28 on
        // BiometricManager decides whether weak-class biometrics can authenticate now.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            FingerprintManagerCompat fingerprintManager =
                    FingerprintManagerCompat.from(activity);
            return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
        }

        return BiometricManager.from(activity).canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;

    }

    public static boolean isHardwareSupported(Context context) {
        final FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        return fingerprintManager.isHardwareDetected();
    }

    private synchronized void showModal() {
        // The dialog's button calls stop, which cancels the pending scan and dismisses this same
        // dialog.
        this.modal = this.fragment.getDialog("Biometria",
                "Utilize o sensor biométrico...",
                null,
                "Cancelar",
                true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stop();
                    }
                });

        this.modal.show();
    }

    public void displayBiometricAuthentication() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            displayFingerPrintPrompt();
        else
            displayBiometricPrompt();
    }

    public synchronized void stop() {
        // Calling this again has no further effect: the signal is canceled once and then cleared,
        // and hideModal ignores a missing or hidden dialog.
        if (cancelSignal != null && !cancelSignal.isCanceled())
            cancelSignal.cancel();

        cancelSignal = null;

        //hideModal
        hideModal();
    }

    public interface BiometricListener {
        void onBiometricResult(boolean isOk);
    }
}
