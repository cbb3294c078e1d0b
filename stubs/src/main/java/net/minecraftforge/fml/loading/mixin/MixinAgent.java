// The stand-in host's Mixin launch (Forge's loader applies mixins in the game): a Java agent that boots Mixin with
// this host's service and installs its class-file transformer before any game class is loaded.
package net.minecraftforge.fml.loading.mixin;

import java.io.File;
import java.io.IOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent implements ClassFileTransformer {
    private static final List<Throwable> FAILURES = Collections.synchronizedList(new ArrayList<>());
    private static String gameRoot;
    static IMixinTransformer transformer;

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        gameRoot = Path.of(MixinAgent.class.getClassLoader().getResource("META-INF/mods.toml").toURI()).getParent().getParent().toString();
        MixinBootstrap.init();
        com.llamalad7.mixinextras.MixinExtrasBootstrap.init();
        for (String config : configs()) Mixins.addConfiguration(config);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new MixinAgent());
    }

    /** The mixin configs that the manifests on the class path name under MixinConfigs. */
    static Set<String> configs() throws Exception {
        Set<String> out = new LinkedHashSet<>();
        Enumeration<URL> manifests = ClassLoader.getSystemClassLoader().getResources("META-INF/MANIFEST.MF");
        while (manifests.hasMoreElements()) {
            try (var in = manifests.nextElement().openStream()) {
                String names = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (names != null) for (String n : names.split(",")) if (!n.isBlank()) out.add(n.trim());
            }
        }
        return out;
    }

    /** Throws the first mixin failure seen so far, as the game stops when a mixin cannot apply. */
    public static void checkFailures() {
        if (!FAILURES.isEmpty()) {
            Throwable t = FAILURES.get(0);
            if (t instanceof Error e) throw e;
            throw t instanceof RuntimeException r ? r : new IllegalStateException(t);
        }
    }

    public static boolean active() {
        return transformer != null;
    }

    /**
     * Runs a start's main class again in a new JVM with this agent, for a start launched without it (as
     * {@code mvn exec:java} does), and waits for it. The system properties set for this JVM (its -D options, and
     * Maven's -D options under exec:java) go on to the new one; those the Java runtime sets for every JVM do not.
     */
    public static void relaunch(Class<?> main, String[] args) throws IOException, InterruptedException, URISyntaxException {
        String classpath = System.getProperty("java.class.path");
        if (main.getClassLoader() instanceof URLClassLoader loader) {
            List<String> entries = new ArrayList<>();
            for (URL url : loader.getURLs()) entries.add(Path.of(url.toURI()).toString());
            classpath = String.join(File.pathSeparator, entries);
        }
        // an agent jar needs only the manifest: the agent class itself is on the class path
        Path agentJar = Files.createTempFile("mixin-agent", ".jar");
        agentJar.toFile().deleteOnExit();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Premain-Class", MixinAgent.class.getName());
        new JarOutputStream(Files.newOutputStream(agentJar), manifest).close();
        List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElse("java"), "-javaagent:" + agentJar));
        for (String key : System.getProperties().stringPropertyNames()) {
            if (!key.matches("(java|jdk|sun|os|user|file|path|line|native|stdout|stderr)\\..*")) command.add("-D" + key + "=" + System.getProperty(key));
        }
        command.addAll(List.of("-classpath", classpath, main.getName()));
        command.addAll(List.of(args));
        int exit = new ProcessBuilder(command).inheritIO().start().waitFor();
        if (exit != 0) throw new IllegalStateException(main.getName() + " exited with code " + exit);
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || className == null || redefined != null || transformer == null) return null;
        if (domain == null || domain.getCodeSource() == null || domain.getCodeSource().getLocation() == null) return null;
        try {
            if (!Path.of(domain.getCodeSource().getLocation().toURI()).toString().equals(gameRoot)) return null;
            String name = className.replace('/', '.');
            byte[] out = transformer.transformClassBytes(name, name, bytes);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            FAILURES.add(t);
            System.err.println("Mixin failed on " + className + ": " + t);
            return null;
        }
    }
}
