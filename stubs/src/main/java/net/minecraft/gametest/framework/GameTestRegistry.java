// Stand-in for Minecraft's GameTestRegistry: the game tests registered from @GameTest methods, in registration order.
// Test names are "<class>.<method>" in lower case; the template is the annotation's (the method name when empty),
// prefixed with "<class>." unless @PrefixGameTestTemplate(false) says otherwise, in the holder's namespace (Forge).
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraftforge.gametest.PrefixGameTestTemplate;

public class GameTestRegistry {
    private static final List<TestFunction> TEST_FUNCTIONS = new ArrayList<>();

    /** register(Method), with the namespace Forge takes from the class's @GameTestHolder */
    public static synchronized void register(Method method, String namespace) {
        GameTest test = method.getAnnotation(GameTest.class);
        if (test == null || !Modifier.isStatic(method.getModifiers())) return;
        String className = method.getDeclaringClass().getSimpleName().toLowerCase(Locale.ROOT);
        String testName = className + "." + method.getName().toLowerCase(Locale.ROOT);
        if (findTestFunction(testName).isPresent()) return;
        PrefixGameTestTemplate prefix = method.isAnnotationPresent(PrefixGameTestTemplate.class)
                ? method.getAnnotation(PrefixGameTestTemplate.class) : method.getDeclaringClass().getAnnotation(PrefixGameTestTemplate.class);
        String template = test.m_177046_().isEmpty() ? method.getName().toLowerCase(Locale.ROOT) : test.m_177046_();
        if (prefix == null || prefix.value()) template = className + "." + template;
        if (!template.contains(":")) template = namespace + ":" + template;
        TEST_FUNCTIONS.add(new TestFunction(testName, template, test.m_177042_(), helper -> {
            try {
                method.invoke(null, helper);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException re ? re : new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    /** getAllTestFunctions() */
    public static synchronized Collection<TestFunction> getAllTestFunctions() {
        return List.copyOf(TEST_FUNCTIONS);
    }

    /** findTestFunction(String) */
    public static synchronized Optional<TestFunction> findTestFunction(String testName) {
        return TEST_FUNCTIONS.stream().filter(f -> f.testName().equals(testName)).findFirst();
    }
}
