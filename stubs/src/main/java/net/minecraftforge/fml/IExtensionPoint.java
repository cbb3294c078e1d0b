// Stand-in for Forge's IExtensionPoint: extension points a mod registers with its loading context (display test).
package net.minecraftforge.fml;

import java.util.function.BiPredicate;
import java.util.function.Supplier;

public interface IExtensionPoint<T extends Record> {
    record DisplayTest(Supplier<String> suppliedVersion, BiPredicate<String, Boolean> remoteVersionTest) implements IExtensionPoint<DisplayTest> {
        public static final DisplayTest IGNORE_SERVER_VERSION = new DisplayTest(() -> "IGNORED", (remote, isServer) -> true);
    }
}
