/*
 * Plain data holder for emergency-service state: the services the viewer is authorized for, open
 * dispatches, per-service chat lines, a notice key with one argument, and the server time. Fields
 * start as empty lists and strings rather than null, and each dispatch carries the viewer's own
 * relation to it in the Self flags.
 */
package com.syvatro.newphone.network;

import java.util.ArrayList;
import java.util.List;

public final class EmergencyStateData {
    public List<String> authorizedServices = new ArrayList<>();
    public List<DispatchEntry> dispatches = new ArrayList<>();
    public List<ChatEntry> chatMessages = new ArrayList<>();
    public String noticeKey = "";
    public String noticeArgument = "";
    public long serverTime;

    public static final class DispatchEntry {
        public long id;
        public String service = "";
        public String categoryId = "";
        /**
         * New dispatches default to risk LOW and, below, to status WAITING and the overworld
         * dimension until filled in.
         */
        public String risk = "LOW";
        public int priority;
        public String callerName = "";
        public String description = "";
        public String dimension = "minecraft:overworld";
        public int x, y, z;
        public long createdAt;
        public int maximumResponders;
        public int responderCount;
        public int onSceneResponderCount;
        public String status = "WAITING";
        public boolean callerOwned;
        public boolean acceptedBySelf;
        public boolean declinedBySelf;
        public boolean onSceneBySelf;
        /**
         * Starts at -1, which lies outside the range of any real distance of zero or more; the
         * flag below marks a responder in another dimension.
         */
        public int nearestResponderDistance = -1;
        public boolean nearestResponderDifferentDimension;
    }

    public static final class ChatEntry {
        public String service = "";
        public String senderUuid = "";
        public String senderName = "";
        public String message = "";
        public long timestamp;
    }
}
