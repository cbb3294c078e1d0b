// Stand-in helper (JEI and Jade find their plugins this way): lists the classes of the program whose class files
// carry a given annotation, reading the class files next to the mod loader as Forge's scan does, without loading them.
package mezz.jei.library;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.fml.ModLoader;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class AnnotatedClasses {
    private AnnotatedClasses() {
    }

    /** Names of the classes annotated with the annotation, sorted. */
    public static List<String> find(Class<? extends Annotation> annotation) {
        String descriptor = Type.getDescriptor(annotation);
        List<String> out = new ArrayList<>();
        try {
            // Only the one directory or jar that holds ModLoader's classes is read, so annotated
            // classes in any other location are not found in this stub. Forge, unlike this stub,
            // keeps scan data for every loaded mod file.
            Path root = Path.of(ModLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(root)) {
                scan(root, descriptor, out);
            } else {
                try (FileSystem fs = FileSystems.newFileSystem(root)) {
                    scan(fs.getPath("/"), descriptor, out);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        out.sort(null);
        return out;
    }

    private static void scan(Path root, String descriptor, List<String> out) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                try (InputStream in = Files.newInputStream(p)) {
                    ClassReader reader = new ClassReader(in);
                    boolean[] found = {false};
                    reader.accept(new ClassVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                            if (descriptor.equals(desc)) found[0] = true;
                            return null;
                        }
                    }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                    if (found[0]) out.add(reader.getClassName().replace('/', '.'));
                }
            }
        }
    }

    /** New instances (no-argument constructor) of the annotated classes that are of the given type. */
    public static <T> List<T> instances(Class<? extends Annotation> annotation, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (String name : find(annotation)) {
            try {
                Class<?> cls = Class.forName(name, true, Thread.currentThread().getContextClassLoader());
                if (!type.isAssignableFrom(cls)) continue;
                var constructor = cls.getDeclaredConstructor();
                constructor.setAccessible(true);
                out.add(type.cast(constructor.newInstance()));
            } catch (ReflectiveOperationException | LinkageError e) {
                org.slf4j.LoggerFactory.getLogger("AnnotatedClasses").error("Cannot create plugin {}", name, e);
            }
        }
        return out;
    }
}
