// Stand-in for Forge's SoundAction: names an action a fluid type may play a sound for.
package net.minecraftforge.common;

public record SoundAction(String name) {
    public static SoundAction get(String name) {
        return new SoundAction(name);
    }
}
