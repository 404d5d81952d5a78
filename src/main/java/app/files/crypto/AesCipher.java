/*
 * Encrypts and decrypts byte arrays with a key and IV that init stores in fields. Each call builds
 * a fresh Cipher from those fields, so no Cipher object is shared between calls.
 */
package app.files.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS#5 padding. init must run before encrypt or decrypt.
 */
public class AesCipher {

    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public SecretKeySpec keySpec;
    public IvParameterSpec ivSpec;

    /**
     * key and iv must be 16 bytes each (AES-128), or the cipher throws when used. name only labels
     * the key set; it does not enter the key.
     */
    public void init(String name, byte[] key, byte[] iv) {
        keySpec = new SecretKeySpec(key, "AES");
        ivSpec = new IvParameterSpec(iv);
    }

    public byte[] encrypt(byte[] plainText) throws GeneralSecurityException {
        // Calling this before init hands a null key to Cipher.init, which throws
        // InvalidKeyException, a GeneralSecurityException.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // PKCS#5 padding always adds 1 to 16 bytes: 10 bytes of plain text give 16 bytes, and 16
        // give 32.
        return cipher.doFinal(plainText);
    }

    /**
     * Data not written with the same key and iv fails the padding check and throws.
     */
    public byte[] decrypt(byte[] cipherText) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(cipherText);
    }
}
