/*
 * Builds a scope string for a local bank directory from its absolute, normalized path, so
 * different spellings of one path give the same scope.
 */
package com.syvatro.newphone.integration.currency;

import java.nio.file.Path;

public final class PhoneBankScope {
    private PhoneBankScope() {}
    public static String local(Path directory) {
        return "local:" + directory.toAbsolutePath().normalize();
    }
}
