/*
 * Returns a new, unconfigured Android BiometricPrompt builder for the given context through one
 * static helper.
 */
package br.org.galnonix.ici.icilibrary.controller.util;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;

public abstract class BiometricPromptFactory {

    public static BiometricPrompt.Builder createBiometricPromptBuilder(Context context) {
        return new BiometricPrompt.Builder(context);
    }
}
