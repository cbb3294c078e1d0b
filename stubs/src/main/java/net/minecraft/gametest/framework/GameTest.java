// Stand-in for Minecraft's GameTest: marks a game test method with its structure template and time limit.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    /** timeoutTicks */
    int m_177042_() default 100;

    /** template */
    String m_177046_() default "";
}
