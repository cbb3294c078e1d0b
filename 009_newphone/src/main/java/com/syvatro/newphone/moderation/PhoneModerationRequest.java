/*
 * A MOD_PANEL request body read by Gson; the expected fields must echo the target's current state
 * for BAN and ROLE to proceed.
 */
package com.syvatro.newphone.moderation;

import java.util.Set;

public final class PhoneModerationRequest {
    public String id = "";
    public String action = "";
    public String target = "";
    public String query = "";
    public String platform = "";
    public int page;
    public boolean enabled;
    public boolean expectedOperator;
    public boolean expectedModerator;
    public Set<String> expectedBans;
}
