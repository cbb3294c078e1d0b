// Stand-in for CC:Tweaked's LuaFunction: marks a peripheral method callable from Lua (by its name or the given names).
package dan200.computercraft.api.lua;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LuaFunction {
    String[] value() default {};

    boolean mainThread() default false;
}
