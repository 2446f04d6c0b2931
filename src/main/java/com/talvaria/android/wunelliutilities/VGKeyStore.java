/*
 * Stores string values encrypted with a per-key RSA pair held in the Android Keystore. The same
 * key string is both the Keystore alias and the default SharedPreferences entry name: setKeyValue
 * creates the pair if needed, encrypts the value with the public key and saves it as Base64,
 * getKeyValue decrypts it with the private key, and deleteKeyValue removes both. Each method
 * catches all exceptions and logs instead of throwing.
 */
package com.talvaria.android.wunelliutilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

public class VGKeyStore {

    /* NB. Requires a minimum of API 18 */
    public static void setKeyValue(Context context, String key, String value){
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore provider must be loaded, with no stream or password, before any
            // lookup.
            keyStore.load(null);

            // An existing pair is reused, so rewriting a key keeps the same RSA pair and only
            // replaces the stored ciphertext.
            if (!keyStore.containsAlias(key)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The generated certificate is valid from now until one year later.
                end.add(Calendar.YEAR, 1);

                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(key)
                        .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();

                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                generator.initialize(spec);
                generator.generateKeyPair();
            }

            // Keystore entries take no password, hence the null protection parameter.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(key, null);
            RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();

// Encrypt the text
            Cipher encryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            // PKCS#1 v1.5 padding encrypts a single block, so the UTF-8 value must be at most the
            // key's modulus size minus 11 bytes.
            encryptCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, encryptCipher);
            cipherOutputStream.write(value.getBytes("UTF-8"));                                          //this needs to be UTF-8
            // Closing the stream finalizes the cipher and flushes the ciphertext into
            // outputStream, which must happen before toByteArray is read.
            cipherOutputStream.close();

            byte[] encoded = outputStream.toByteArray();

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // getKeyValue decodes with the same flag.
            editor.putString(key, Base64.encodeToString(encoded, Base64.DEFAULT));
            editor.apply();
        } catch (Exception ex){
            ExternalLogger.ex(context, "Error storing keystore value for " + key, ex);
        }
    }

    public static String getKeyValue(Context context, String key, String defaultValue){
        // ret only changes after a full decryption, so any failure returns defaultValue.
        String ret = defaultValue;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // Decrypt the text
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(key, null);
            // A missing alias makes getEntry return null, and the resulting exception is caught,
            // giving defaultValue.
            PrivateKey privateKey = privateKeyEntry.getPrivateKey();

            Cipher decryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, privateKey);

            // If nothing is stored under key, defaultValue itself is passed to Base64.decode and
            // the cipher, with any failure ending in the catch.
            String cipherText = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
            CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(cipherText, Base64.DEFAULT)), decryptCipher);
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            // Reads one byte at a time until -1 marks the end of the decrypted stream, collecting
            // into a list because the plaintext length is not known in advance.
            while ((nextByte = cipherInputStream.read()) != -1)
                values.add((byte) nextByte);

            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = values.get(i);

            ret = new String(bytes, 0, bytes.length, "UTF-8");
        } catch (Exception ex){
            ExternalLogger.e(context, "Error retreiving keystore value for " + key);
        }

        return ret;
    }

    public static void deleteKeyValue(Context context, String key){
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // The alias entry is removed first; if that throws, the preference entry is left in
            // place.
            keyStore.deleteEntry(key);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.remove(key);
            editor.apply();
        } catch (Exception ex){
            ExternalLogger.ex(context, "Error deleting keystore value for " + key, ex);
        }
    }

}
