/*
 * Guards a Keystore AES key with fingerprint authentication, and keeps its flags and saved values
 * in private shared preferences. authenticate opens the Android key store and calls initCipher.
 * initCipher creates the key if it is missing, then sets the cipher to decrypt with the saved IV
 * when a value is stored, or to encrypt otherwise. authenticate then starts a fingerprint scan
 * with that cipher's crypto object. authenticate uses the fingerprintManager field, which only
 * checkAvailability assigns, so an availability check must come first. invalidateFingerprint and
 * the invalidated-key path both clear the saved value, IV and key, and set reactivation_necessary;
 * resetFlags clears the flags again.
 */
package com.lordador.securityapp.app.fingerprint;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.util.Base64;

import app.shared.SharedContext;

import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class FingerprintHandler {

    private static final String KEY_NAME = "FingerprintKey_com.lordador.securityapp";
    private static final String AES_CBC_PKCS7 = "AES/CBC/PKCS7Padding";
    private static final String TAG_KEY = "FINGER_PRINT_VALUE_KEY";
    private static final String TAG_IV = "FINGER_PRINT_VALUE_IV";

    /**
     * The instance is built when the class loads, so SharedContext.context must already be set by
     * then, or the constructor fails.
     */
    public static FingerprintHandler sharedInstance = new FingerprintHandler();
    public static boolean initialized = false;
    public FingerprintManagerCompat fingerprintManager;
    public KeyStore keyStore;
    public Cipher cipher;
    public SharedPreferences prefs;

    public CancellationSignal cancellationSignal;
    public FingerprintManagerCompat.CryptoObject cryptoObject;

    public State state;

    public static FingerprintHandler getInstance() {
        return sharedInstance;
    }

    public enum State {
        NotAvailabe,
        Available,
        NotActivated;
    }

    public FingerprintHandler() {
        prefs = SharedContext.context.getSharedPreferences("com.lordador.services.fingerprint.prefs", Context.MODE_PRIVATE);
    }

    /**
     * The key exists under KEY_NAME only. Each use needs its own fingerprint authentication through
     * the cipher's crypto object (-1).
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void createKey() throws Exception {

        // The key is generated inside the AndroidKeyStore provider and stored under KEY_NAME, so
        // initCipher re-reads it from the key store rather than keeping this object.
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        keyGenerator.init(
                new KeyGenParameterSpec.Builder(KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setUserAuthenticationValidityDurationSeconds(-1)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
        keyGenerator.generateKey();
    }

    /**
     * Only here is fingerprint_became_unavailable removed, which lets isAvailable check the device
     * again.
     */
    public void resetFlags() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("fingerprint_became_unavailable");
        editor.commit();

        editor = prefs.edit();
        editor.putBoolean("reactivation_necessary", false);
        editor.commit();
    }

    /**
     * The checks run in order (hardware, then permission, then enrolled fingerprints), and the
     * first one that fails picks the result. A missing permission and no enrolled fingerprints
     * both give NotActivated, while missing hardware or an API level below 23 gives NotAvailabe.
     */
    public State checkAvailability() {

        Context context = SharedContext.context;
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        State state = State.Available;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // This is a side effect that authenticate depends on.
            fingerprintManager = FingerprintManagerCompat.from(context);

            if (!fingerprintManager.isHardwareDetected()) {

                state = State.NotAvailabe;

            } else if (ContextCompat.checkSelfPermission(SharedContext.context,
                    Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {

                state = State.NotActivated;
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {

                state = State.NotActivated;
            }

        } else {
            state = State.NotAvailabe;
        }

        return state;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void initCipher() throws Exception {

        // Keystore keys have no password, so null is passed. When the key has been permanently
        // invalidated, it is cipher.init below that throws KeyPermanentlyInvalidatedException.
        SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);

        if (key == null) {
            createKey();
            key = (SecretKey) keyStore.getKey(KEY_NAME, null);
        }

        String savedValue = prefs.getString(TAG_KEY, null);
        // With a stored value the cipher decrypts using the stored IV, otherwise it is set up for encryption
        if (savedValue != null) {
            // TAG_IV must have been saved along with TAG_KEY, because a missing IV makes the
            // decode fail and the exception reaches the caller.
            byte[] iv = Base64.decode(prefs.getString(TAG_IV, null), Base64.DEFAULT);
            cipher = Cipher.getInstance(AES_CBC_PKCS7);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
        } else {
            cipher = Cipher.getInstance(AES_CBC_PKCS7);
            // No IV is passed, so the provider picks one, and it can be read back afterwards with
            // cipher.getIV().
            cipher.init(Cipher.ENCRYPT_MODE, key);
            cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
        }

    }

    public boolean isAvailable() {
        // Once this flag is set, the device is reported as unavailable without being checked,
        // until resetFlags removes it.
        if (prefs.getBoolean("fingerprint_became_unavailable", false))
            return false;

        return this.checkAvailability() == State.Available;
    }

    /**
     * Any failure to delete the key, including a key store that was never loaded, is ignored. The
     * preference removals are still committed.
     */
    public void invalidateFingerprint() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("reactivation_necessary", true);
        editor.commit();

        editor = prefs.edit();
        editor.remove(TAG_KEY);
        editor.remove(TAG_IV);
        try {
            this.keyStore.deleteEntry(KEY_NAME);
        } catch (Exception ee) {
        }
        editor.commit();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void authenticate(FingerprintManagerCompat.AuthenticationCallback authenticationCallback) throws Exception {

        // A permanently invalidated key, for example after enrollment changes, gets the same
        // cleanup as invalidateFingerprint. The exception is then rethrown to the caller, as is
        // any other failure to set up the cipher.
        try {
            // initCipher needs the key store loaded; it is opened on first use.
            if (keyStore == null) {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
            }
            this.initCipher();
        } catch (KeyPermanentlyInvalidatedException e) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(TAG_KEY);
            editor.remove(TAG_IV);
            editor.commit();

            try {
                this.keyStore.deleteEntry(KEY_NAME);
            } catch (KeyStoreException kse) {

            }

            editor = prefs.edit();
            editor.putBoolean("reactivation_necessary", true);
            editor.commit();

            throw e;
        }

        // A new signal is made for each attempt and kept in the field, so callers can cancel the
        // scan that is running.
        this.cancellationSignal = new CancellationSignal();

        // Without the permission this returns quietly, after the cipher is set up, and the
        // callback is never invoked.
        if (ContextCompat.checkSelfPermission(SharedContext.context,
                Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        fingerprintManager.authenticate(cryptoObject, 0, cancellationSignal, authenticationCallback, null);
    }

}
