// Stand-in for Minecraft's DataProvider: generates files into a data run's output; saveStable writes pretty JSON.
package net.minecraft.data;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import com.google.common.hash.Hashing;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface DataProvider {
    /** LOGGER */
    Logger f_252483_ = LoggerFactory.getLogger(DataProvider.class);

    /** run(CachedOutput) */
    CompletableFuture<?> m_213708_(CachedOutput output);

    /** getName() */
    String m_6055_();

    /** saveStable(CachedOutput, JsonElement, Path) */
    static CompletableFuture<?> m_253162_(CachedOutput output, JsonElement json, Path path) {
        return CompletableFuture.runAsync(() -> {
            // Keys keep insertion order here, while Minecraft's saveStable sorts object keys, so
            // key order in the files can differ.
            byte[] bytes = (new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(json) + "\n")
                    .getBytes(StandardCharsets.UTF_8);
            try {
                output.m_213871_(path, bytes, Hashing.sha256().hashBytes(bytes));
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to save file to " + path, e);
            }
        });
    }
}
