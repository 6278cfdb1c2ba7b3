package com.welvalor.management.guishell.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password protection for the stored connections (see ConnectionManager).
 * <ul>
 * <li>encode/decode: keyless, deterministic and reversible (Base64 of the UTF-8 text). It protects
 * nothing; it is the legacy style used while no master password is in memory.</li>
 * <li>encodePassword(plain)/validatePassword: a salted PBKDF2 hash. The text holds the algorithm
 * tag, iteration count, salt and hash: "pbkdf2-sha256$iterations$salt$hash".</li>
 * <li>encodePassword(plain, master)/decodePassword: AES-GCM under a key derived from the master
 * password with PBKDF2 and a per-value salt: "aes-gcm$salt$iv$ciphertext". A wrong master or
 * damaged text throws.</li>
 * </ul>
 * A null password is handled as the empty string.
 */
public final class EncryptUtil {

    private static final String HASH_TAG = "pbkdf2-sha256";
    private static final String CIPHER_TAG = "aes-gcm";
    private static final String KDF = "PBKDF2WithHmacSHA256";
    private static final int ITERATIONS = 65536;
    private static final int SALT_BYTES = 16;
    private static final int IV_BYTES = 12;
    private static final int KEY_BITS = 256;
    private static final int TAG_BITS = 128;

    private static final SecureRandom random = new SecureRandom();

    private EncryptUtil() {
    }

    /**
     * Null gives an empty array instead of throwing.
     */
    public static byte[] encode(String str) {
        if (str == null) {
            return new byte[0];
        }
        return Base64.getEncoder().encode(str.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(byte[] encoded) {
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }

    /**
     * One-way salted hash of a password; the result carries its own salt and parameters.
     */
    public static String encodePassword(String plain) throws Exception {
        byte[] salt = randomBytes(SALT_BYTES);
        byte[] hash = derive(plain, salt, ITERATIONS);
        return HASH_TAG + "$" + ITERATIONS + "$" + b64(salt) + "$" + b64(hash);
    }

    /**
     * Whether plain matches a value returned by encodePassword(String). A value in any other form
     * does not match.
     */
    public static boolean validatePassword(String plain, String stored) throws Exception {
        // Base64 output never contains '$', so a well-formed value splits into exactly four parts.
        String[] parts = stored.split("\\$");
        if (parts.length != 4 || !HASH_TAG.equals(parts[0])) {
            return false;
        }
        byte[] salt = unb64(parts[2]);
        byte[] expected = unb64(parts[3]);
        // The iteration count comes from the stored value, not ITERATIONS, so hashes made with
        // another count still compare.
        byte[] hash = derive(plain, salt, Integer.parseInt(parts[1]));
        // isEqual does not stop at the first differing byte, and arrays of different lengths never
        // match.
        return MessageDigest.isEqual(expected, hash);
    }

    /**
     * Reversible encryption of plain under a key derived from master.
     */
    public static String encodePassword(String plain, String master) throws Exception {
        // A fresh salt and IV on every call means the same text encrypts differently each time.
        // GCM must never reuse an IV under the same key.
        byte[] salt = randomBytes(SALT_BYTES);
        byte[] iv = randomBytes(IV_BYTES);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(master, salt), new GCMParameterSpec(TAG_BITS, iv));
        // A null plain is encrypted as the empty string, so decodePassword returns "" for it, not
        // null.
        byte[] data = cipher.doFinal((plain == null ? "" : plain).getBytes(StandardCharsets.UTF_8));
        return CIPHER_TAG + "$" + b64(salt) + "$" + b64(iv) + "$" + b64(data);
    }

    /**
     * Reverses encodePassword(String, String). Throws if master is not the key it was made with,
     * or if the text is not in that form.
     */
    public static String decodePassword(String encoded, String master) throws Exception {
        String[] parts = encoded.split("\\$");
        if (parts.length != 4 || !CIPHER_TAG.equals(parts[0])) {
            throw new IllegalArgumentException("Not an encrypted password");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The salt in parts[1] rebuilds the key, and parts[2] must be the IV used when encrypting.
        cipher.init(Cipher.DECRYPT_MODE, key(master, unb64(parts[1])),
                    new GCMParameterSpec(TAG_BITS, unb64(parts[2])));
        // a wrong key fails the GCM tag check (AEADBadTagException)
        return new String(cipher.doFinal(unb64(parts[3])), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key(String master, byte[] salt) throws Exception {
        return new SecretKeySpec(derive(master, salt, ITERATIONS), "AES");
    }

    private static byte[] derive(String password, byte[] salt, int iterations) throws Exception {
        char[] chars = (password == null ? "" : password).toCharArray();
        PBEKeySpec spec = new PBEKeySpec(chars, salt, iterations, KEY_BITS);
        try {
            return SecretKeyFactory.getInstance(KDF).generateSecret(spec).getEncoded();
        } finally {
            // clearPassword wipes the key spec's copy of the password even if key generation
            // throws.
            spec.clearPassword();
        }
    }

    private static byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] unb64(String text) {
        return Base64.getDecoder().decode(text);
    }
}
