/*
 * Covers three encodings: a keyless reversible encode and decode, a salted one-way password hash
 * checked by validatePassword, and keyed encryption that only the same master string decodes.
 */
package com.welvalor.management.guishell.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class EncryptUtilTest {

    @Test
    void keylessEncodingIsReversibleAndDeterministic() {
        assertEquals("pässword", EncryptUtil.decode(EncryptUtil.encode("pässword")));
        // the legacy master check compares these bytes
        assertArrayEquals(EncryptUtil.encode("pw"), EncryptUtil.encode("pw"));
        // null encodes to bytes that decode to the empty string.
        assertEquals("", EncryptUtil.decode(EncryptUtil.encode(null)));
    }

    @Test
    void saltedHashValidatesOnlyTheRightPasswordAfterUtf8RoundTrip() throws Exception {
        String stored = EncryptUtil.encodePassword("master");
        // Two hashes of the same password differ, which shows each one gets its own salt.
        assertNotEquals(stored, EncryptUtil.encodePassword("master"));
        // The stored hash must come through a UTF-8 byte round trip unchanged and still validate.
        String read = new String(stored.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        assertTrue(EncryptUtil.validatePassword("master", read));
        assertFalse(EncryptUtil.validatePassword("Master", read));
        // Keyless output is not accepted as a stored hash.
        assertFalse(EncryptUtil.validatePassword("master", new String(EncryptUtil.encode("master"), StandardCharsets.UTF_8)));
    }

    @Test
    void keyedEncryptionNeedsTheSameMaster() throws Exception {
        String enc = EncryptUtil.encodePassword("secret pw", "master");
        assertEquals("secret pw", EncryptUtil.decodePassword(enc, "master"));
        assertEquals("", EncryptUtil.decodePassword(EncryptUtil.encodePassword(null, "master"), "master"));
        // A wrong master, a tampered tail and empty input each throw instead of returning garbled
        // text.
        assertThrows(Exception.class, () -> EncryptUtil.decodePassword(enc, "other"));
        assertThrows(Exception.class, () -> EncryptUtil.decodePassword(enc.substring(0, enc.length() - 4) + "AAAA", "master"));
        assertThrows(Exception.class, () -> EncryptUtil.decodePassword("", "master"));
    }
}
