// Stand-in for Minecraft's CachedOutput: where data providers write their files (NO_CACHE writes straight to disk).
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.common.hash.HashCode;

public interface CachedOutput {
    /** NO_CACHE */
    CachedOutput f_236019_ = (path, data, hash) -> {
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    };

    /** writeIfNeeded(Path, byte[], HashCode) */
    void m_213871_(Path path, byte[] data, HashCode hash) throws IOException;
}
