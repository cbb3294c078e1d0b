// Stand-in for Minecraft's User: the logged-in user's name and profile id (offline: the id follows from the name).
package net.minecraft.client;

import java.util.UUID;

public class User {
    private final String name;
    private final UUID uuid;

    public User(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    /** getName() */
    public String m_92546_() {
        return name;
    }

    /** getProfileId() */
    public UUID m_240411_() {
        return uuid;
    }
}
