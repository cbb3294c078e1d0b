/*
 * Keeps one PIN as a salt and hash pair and rereads the file on every call, so nothing is cached
 * in memory. savePin draws a fresh salt, derives the PBKDF2 key and writes both values as Base64.
 * verifyPin derives the key again from the stored salt and compares the two. deletePin removes the
 * whole file.
 */
package com.syvatro.newphone.client.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The phone's local 4-digit PIN. Only a salted PBKDF2 hash is stored, in
 * config/newphone/security.properties next to the other phone settings.
 */
public final class PhoneSecurityStore {
    private static final Path FILE = Path.of(System.getProperty("user.dir"), "config", "newphone", "security.properties");
    /**
     * Not written to the file, so changing this makes every stored PIN fail verification.
     */
    private static final int ITERATIONS = 65_536;
    private static final SecureRandom RANDOM = new SecureRandom();

    private PhoneSecurityStore() {}

    public static synchronized boolean hasPin() {
        Properties stored = load();
        // Both keys must be non-empty; a file that holds only one of them counts as no PIN.
        return stored != null && !stored.getProperty("hash", "").isEmpty() && !stored.getProperty("salt", "").isEmpty();
    }

    /** False for a wrong PIN, no stored PIN, or an unreadable file. */
    public static synchronized boolean verifyPin(String pin) {
        Properties stored = load();
        // A malformed PIN is rejected before any costly hashing.
        if (stored == null || !validPin(pin)) return false;
        try {
            // Bad Base64 throws IllegalArgumentException, which is caught below and gives false.
            byte[] salt = Base64.getDecoder().decode(stored.getProperty("salt", ""));
            byte[] expected = Base64.getDecoder().decode(stored.getProperty("hash", ""));
            if (salt.length == 0 || expected.length == 0) return false;
            // Constant-time comparison.
            return MessageDigest.isEqual(expected, hash(pin, salt));
        } catch (IllegalArgumentException | GeneralSecurityException exception) {
            return false;
        }
    }

    /** Only exactly four digits are accepted. Replaces any earlier PIN. */
    public static synchronized boolean savePin(String pin) {
        if (!validPin(pin)) return false;
        try {
            // A new random salt on each save means the same PIN gives a different hash every time.
            byte[] salt = new byte[16];
            RANDOM.nextBytes(salt);
            Properties properties = new Properties();
            properties.setProperty("salt", Base64.getEncoder().encodeToString(salt));
            properties.setProperty("hash", Base64.getEncoder().encodeToString(hash(pin, salt)));
            Files.createDirectories(FILE.getParent());
            // The temporary file is moved over the target only after it has been fully written, so
            // a failed save keeps the earlier PIN.
            Path temp = FILE.resolveSibling(FILE.getFileName() + ".tmp");
            try (OutputStream output = Files.newOutputStream(temp)) {
                properties.store(output, "Phone PIN");
            }
            Files.move(temp, FILE, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException | GeneralSecurityException exception) {
            System.err.println("[MPhone] Could not save PIN: " + exception.getMessage());
            return false;
        }
    }

    /** True once no PIN is stored, including when there was none. */
    public static synchronized boolean deletePin() {
        try {
            // The file holds only the salt and hash, so deleting it clears the PIN entirely.
            Files.deleteIfExists(FILE);
            return true;
        } catch (IOException exception) {
            return false;
        }
    }

    private static boolean validPin(String pin) {
        // matches needs the whole string to fit, so "12345" and "12a4" are rejected.
        return pin != null && pin.matches("[0-9]{4}");
    }

    private static byte[] hash(String pin, byte[] salt) throws GeneralSecurityException {
        // A key length of 256 bits gives a 32-byte hash.
        PBEKeySpec spec = new PBEKeySpec(pin.toCharArray(), salt, ITERATIONS, 256);
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } finally {
            // Wipes the spec's copy of the PIN characters, even when hashing throws.
            spec.clearPassword();
        }
    }

    /** Null when there is no file or it cannot be read. */
    private static Properties load() {
        if (!Files.isRegularFile(FILE)) return null;
        try (InputStream input = Files.newInputStream(FILE)) {
            Properties properties = new Properties();
            properties.load(input);
            return properties;
        } catch (IOException exception) {
            return null;
        }
    }
}
