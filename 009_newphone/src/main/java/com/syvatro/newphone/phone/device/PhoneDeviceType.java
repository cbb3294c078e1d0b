/*
 * Lists two phone device types, each with a lowercase id, a display name and a flag for whether
 * cases are supported.
 */
package com.syvatro.newphone.phone.device;

public enum PhoneDeviceType {
    MPHONE("mphone", "MPhone", true), IPHONE_DUO("iphone_duo", "iPhone Duo", false);
    private final String id, name; private final boolean cases;
    PhoneDeviceType(String id, String name, boolean cases) { this.id = id; this.name = name; this.cases = cases; }
    public String id() { return id; } public String displayName() { return name; } public boolean supportsCases() { return cases; }
}
