// Stand-in for Forge SPI's IModInfo: what is known of a mod: its id and the file it came from.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();

    IModFileInfo getOwningFile();
}
