/*
 * Serialized to JSON both as a player's own access summary and as a panel reply. The player list,
 * paging and counter fields are filled only for LIST, and selected is filled only for actions that
 * name a target.
 */
package com.syvatro.newphone.moderation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PhoneModerationState {
    public boolean operator;
    public boolean moderator;
    public Set<String> bans = new HashSet<>();
    /**
     * Null unless the reply answers a LIST request.
     */
    public List<Player> players;
    public int page;
    public int pages = 1;
    public String notice = "";
    public String requestId = "";
    public Player selected;
    public int total;
    public int online;
    public int restricted;

    public boolean canManage() {
        return operator || moderator;
    }

    public static final class Player {
        public String uuid;
        public String name;
        public boolean online;
        public boolean operator;
        public boolean moderator;
        public Set<String> bans = new HashSet<>();
    }
}
