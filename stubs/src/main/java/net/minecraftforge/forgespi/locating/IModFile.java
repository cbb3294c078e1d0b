// Stand-in for Forge SPI's IModFile: the file (here the program's class and resource root) a mod was loaded from.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path findResource(String... pathName);
}
