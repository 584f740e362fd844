/*
 * Symmetric AES helper for the platform's byte payloads, using CBC with PKCS5 padding. Both
 * directions use one shared static key and IV, so data encrypted here can be decrypted here. The
 * stream factories build a fresh Cipher on each call. The byte-array methods wrap those streams
 * around in-memory buffers and swallow every exception, returning an empty array on failure, so
 * callers cannot tell a failure apart from an empty result.
 */
package com.leo.platformlib.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    /**
     * The same key and IV are passed to both the encrypt and decrypt ciphers; changing either
     * makes previously encrypted data unreadable.
     */
    private static SecretKey key = new SecretKeySpec(new byte[]{}, "AES");
    private static IvParameterSpec iv = new IvParameterSpec(new byte[]{});

    /**
     * A new Cipher is created per call because a Cipher keeps state and cannot be shared between
     * streams. The caller owns the returned stream and must close it, since closing writes the
     * final padded block.
     */
    public static CipherOutputStream createEncryptStream(OutputStream os) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, key, iv);
        int blockSize = c.getBlockSize();
        Debug.d(AesUtil.class.getSimpleName(), "block size = " + blockSize);
        CipherOutputStream cos = new CipherOutputStream(os, c);
        return cos;
    }

    /**
     * Runs the whole input through an encrypting stream into memory. With a 16-byte block, PKCS5
     * padding always adds 1 to 16 bytes, so a 20-byte input yields 32 bytes and a 16-byte input
     * also yields 32. A null input throws inside the try and gives an empty array.
     */
    public static byte[] encrypt(byte[] srcData) {
        byte[] encryptedData = new byte[0];
        ByteArrayOutputStream bout = null;
        ByteArrayOutputStream encryptedOutputStream = null;
        CipherOutputStream cos = null;
        try {
            bout = new ByteArrayOutputStream();
            bout.write(srcData);
            encryptedOutputStream = new ByteArrayOutputStream();
            cos = createEncryptStream(encryptedOutputStream);
            bout.writeTo(cos);
            cos.flush();
            // Close must come before toByteArray, because the final padded block is only written
            // on close; reading earlier would lose the last block.
            cos.close();
            encryptedData = encryptedOutputStream.toByteArray();
            bout.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bout);
            closeQuietly(encryptedOutputStream);
            closeQuietly(cos);
        }
        return encryptedData;
    }

    /**
     * Mirror of the encrypt factory; the returned stream decrypts as it is read and removes
     * padding once the underlying input ends.
     */
    public static CipherInputStream createDecryptStream(InputStream os) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, key, iv);
        CipherInputStream cos = new CipherInputStream(os, c);
        return cos;
    }

    /**
     * Streams the ciphertext through a decrypting stream into memory. Wrong key material or
     * corrupt padding raises an exception that is caught here, giving an empty array.
     */
    public static byte[] decrypt(byte[] encryptedString) {
        byte[] decryptedData = new byte[0];
        Debug.d("EncryptionUtil", "encryptedString length = " + encryptedString.length);

        ByteArrayInputStream inputStream = null;
        CipherInputStream cipherInputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = new ByteArrayInputStream(encryptedString);
            cipherInputStream = createDecryptStream(inputStream);
            outputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int bytesRead;
            // Reads in 1024-byte chunks until end of stream; the last plaintext bytes only appear
            // once the cipher sees the end of its input.
            while ((bytesRead = cipherInputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, bytesRead);
            }
            outputStream.flush();
            decryptedData = outputStream.toByteArray();
            Debug.d("EncryptionUtil", "result=" + new String(decryptedData));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
            closeQuietly(cipherInputStream);
            closeQuietly(outputStream);
        }
        return decryptedData;
    }

    /**
     * Catches Throwable so that cleanup in finally blocks never hides the result. Closing a stream
     * a second time, as happens after encrypt's explicit close, is harmless here.
     */
    public static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Throwable t) {
            // do nothing
        }
    }

}
