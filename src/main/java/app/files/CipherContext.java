/*
 * Pairs the AesCipher that encrypts with an optional second one used only to decrypt, so data can
 * be read with one key set and written with another.
 */
package app.files;

import java.security.GeneralSecurityException;

import app.files.crypto.AesCipher;

/**
 * The ciphers an EncryptedFileStore uses. Without a separate decryptCipher (null), cipher both
 * encrypts and decrypts.
 */
public class CipherContext {

    public final AesCipher cipher;
    public final AesCipher decryptCipher;

    public CipherContext(AesCipher cipher, AesCipher decryptCipher) {
        this.cipher = cipher;
        this.decryptCipher = decryptCipher;
    }

    public byte[] encrypt(byte[] plainText) throws GeneralSecurityException {
        // Encryption always goes through cipher; decryptCipher is never used here.
        return cipher.encrypt(plainText);
    }

    public byte[] decrypt(byte[] cipherText) throws GeneralSecurityException {
        AesCipher target = decryptCipher != null ? decryptCipher : cipher;
        return target.decrypt(cipherText);
    }
}
