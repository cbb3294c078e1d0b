package com.syvatro.newphone.emergency;

import java.util.Locale;

/**
 * The two responder services. Ids are the enum names; role data and packets carry them that way.
 */
public enum EmergencyService {
    POLICE,
    EMS;

    public String translationKey() { return "emergency.newphone.service." + name().toLowerCase(Locale.ROOT); }

    /**
     * Matching ignores surrounding whitespace and case, so "police" and " POLICE " both give
     * POLICE. Null, blank or unknown ids return null.
     */
    public static EmergencyService fromId(String value) {
        if (value == null || value.isBlank()) return null;
        String normalized = value.trim().toUpperCase(Locale.ROOT);
        for (EmergencyService service : values()) if (service.name().equals(normalized)) return service;
        return null;
    }
}
