/*
 * Serves a KeyStore and an AES KeyGenerator named AndroidKeyStore that share one static
 * alias-to-key map, so generated keys can be read back by alias.
 */
package stubs;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Stand-in for the device's Android keystore (the "AndroidKeyStore" security provider), which
 * Robolectric lacks: AES keys made by its KeyGenerator are kept in memory under the alias of their
 * KeyGenParameterSpec, and its KeyStore hands them back. The host installs it.
 */
public final class CofreDeChaves extends Provider {

    private static final Map<String, SecretKey> CHAVES = new ConcurrentHashMap<>();

    public CofreDeChaves() {
        super("AndroidKeyStore", "1.0", "Cofre de chaves do aparelho (substituto)");
        put("KeyStore.AndroidKeyStore", Loja.class.getName());
        put("KeyGenerator.AES", Gerador.class.getName());
    }

    public static class Gerador extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
        }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                // SunJCE keys give their bytes from getEncoded and ignore the spec's purposes,
                // modes and paddings, unlike Android's keystore, whose keys keep their material
                // hidden and refuse uses the spec did not allow.
                SecretKey chave = KeyGenerator.getInstance("AES", "SunJCE").generateKey();
                CHAVES.put(alias, chave);
                return chave;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class Loja extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return CHAVES.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            CHAVES.put(alias, (SecretKey) key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            CHAVES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(CHAVES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return CHAVES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return CHAVES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return CHAVES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
