/*
 * Fingerprint scanning for a BaseFragment, built on FingerprintManagerCompat with a cipher whose
 * keystore key requires user authentication. startTouchSensor checks for sensor hardware, creates
 * the key and cipher, shows a cancel dialog and starts the scan. Success stops the scan and
 * reports true to FingerPrintListener; errors only stop it, and rejected fingers or sensor hints
 * show toasts. stop cancels the scan and dismisses the dialog, and it is reached from the
 * callbacks and the dialog button. displayBiometricPrompt builds a prompt through
 * BiometricPromptFactory whose negative button calls the given callback's onAuthenticationFailed.
 */
package br.org.galnonix.ici.icilibrary.controller.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

@SuppressLint("MissingPermission")
public class FingerPrint {
    private CancellationSignal cancelSignal;
    private FingerprintManagerCompat.CryptoObject cryptoObject;
    private FingerPrintListener listener;
    /**
     * keyStore is kept as a field because initCipher reads the key from the instance that
     * generateKey loaded.
     */
    private KeyStore keyStore;
    private Cipher cipher;
    private BaseFragment fragment;
    private KeyGenerator keyGenerator;

    /**
     * Keystore alias, a random UUID made once when the class loads; it stays fixed within one
     * process and differs between processes.
     */
    private static final String KEY_NAME = UUID.randomUUID().toString();

    private Dialog modal;

    public FingerPrint(BaseFragment fragment, FingerPrintListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @android.annotation.TargetApi(Build.VERSION_CODES.M)
    private void generateKey() throws Exception {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            // The key is limited to CBC with PKCS7 padding and is usable only after user
            // authentication, which ties the cipher to the fingerprint scan.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException
                | InvalidAlgorithmParameterException | CertificateException | IOException e) {
            e.printStackTrace();
            // Only the listed checked exceptions are rethrown with this message, which
            // startTouchSensor shows as a toast; runtime exceptions pass through unchanged.
            throw new Exception("Nenhuma impressão digital cadastrada.");
        }
    }

    public static boolean hasFingerPrint(Context context) {
        final FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        return fingerprintManager.hasEnrolledFingerprints();
    }

    private synchronized void hideModal() {
        final Dialog modal = this.modal;

        if (modal != null && modal.isShowing()) {
            modal.dismiss();
        }

        this.modal = null;
    }

    @android.annotation.TargetApi(Build.VERSION_CODES.M)
    private void initCipher() throws Exception {
        // A new key is generated on each call; it sits outside the try, so its own exception
        // message reaches the caller untouched.
        generateKey();

        try {
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // Reads the key just generated from the keyStore field that generateKey loaded.
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);

        } catch (Exception e) {
            // Any failure building or initialising the cipher is reported with this single
            // message; the underlying exception is not attached.
            throw new Exception("Não foi possível ativar o leitor de impressão digital.");
        }
    }

    /**
     * Checks hardware only, not enrollment; startTouchSensor relies on this check alone.
     */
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

    /**
     * Context.getMainExecutor exists from API 28, which matches this annotation; pressing the
     * negative button forwards to the supplied callback as onAuthenticationFailed.
     */
    @TargetApi(28)
    public void displayBiometricPrompt(Context context, BiometricPrompt.AuthenticationCallback biometricCallback) {

        // Building the biometric dialog
        BiometricPromptFactory.createBiometricPromptBuilder(context)
                .setTitle("Title")
                .setSubtitle("Subtitle")
                .setDescription("desc")
                .setNegativeButton("NO", context.getMainExecutor(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        biometricCallback.onAuthenticationFailed();
                    }
                })
                .build();
    }

    @SuppressLint("MissingPermission")
    @android.annotation.TargetApi(Build.VERSION_CODES.M)
    public void startTouchSensor() {
        // Without sensor hardware nothing happens and the listener is not called.
        if (isHardwareSupported(this.fragment.activity)) {

            try {
                // Key and cipher are set up before the dialog is shown, so a setup failure goes
                // straight to the toast without opening the dialog.
                initCipher();

                cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
                final FingerprintManagerCompat fingerprintManager =
                        FingerprintManagerCompat.from(this.fragment.activity);

                // A new CancellationSignal for each scan; stop cancels and clears it.
                this.cancelSignal = new CancellationSignal();

                // mostra modal
                this.showModal();

                // Flags 0 and a null handler leave the library's defaults in place.
                fingerprintManager.authenticate(cryptoObject, 0, cancelSignal,
                        new FingerprintManagerCompat.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errorCode, CharSequence errString) {
                                super.onAuthenticationError(errorCode, errString);
                                // Errors stop the scan and close the dialog without calling the
                                // listener.
                                stop();
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                super.onAuthenticationFailed();
                                // A rejected finger keeps the scan running and only shows a toast;
                                // the listener is not told.
                                fragment.activity.showLongToast("Impressão digital inválida.");
                            }

                            @Override
                            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                                super.onAuthenticationHelp(helpCode, helpString);
                                fragment.activity.showLongToast("Posicione seu dedo ou limpe o sensor.");
                            }

                            @Override
                            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                                super.onAuthenticationSucceeded(result);
                                // stop runs before the listener, so the dialog is already gone
                                // when the listener reacts.
                                stop();
                                listener.onFingerPrintResult(true);
                            }
                        },
                        null);

            } catch (Exception e) {
                e.printStackTrace();
                // The user sees the exception's message, such as the ones initCipher and
                // generateKey throw.
                this.fragment.activity.showLongToast(e.getMessage());
            }
        }
    }

    public synchronized void stop() {
        // Calling this again has no further effect: the signal is canceled once and then cleared,
        // and hideModal ignores a missing dialog.
        if (cancelSignal != null && !cancelSignal.isCanceled())
            cancelSignal.cancel();

        cancelSignal = null;

        //hideModal
        hideModal();
    }

    public interface FingerPrintListener {
        void onFingerPrintResult(boolean isOk);
    }
}
