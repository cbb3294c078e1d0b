/*
 * Three risk levels, each with a numeric priority from 1 for LOW to 3 for HIGH and a translation
 * key; EmergencyCategory takes its priority from here.
 */
package com.syvatro.newphone.emergency;

public enum EmergencyRisk {
    LOW(1, "emergency.newphone.risk.low"),
    MEDIUM(2, "emergency.newphone.risk.medium"),
    HIGH(3, "emergency.newphone.risk.high");

    private final int priority;
    private final String translationKey;

    EmergencyRisk(int priority, String translationKey) {
        this.priority = priority; this.translationKey = translationKey;
    }
    public int priority() { return priority; }
    public String translationKey() { return translationKey; }
}
