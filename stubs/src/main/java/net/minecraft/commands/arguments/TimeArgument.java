// Stand-in for Minecraft's TimeArgument: a duration in ticks, typed as a number with an optional unit (t, s = 20 t,
// d = 24000 t).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;

public class TimeArgument implements ArgumentType<Integer> {
    private static final SimpleCommandExceptionType ERROR_INVALID_UNIT = new SimpleCommandExceptionType(Component.m_237113_("Invalid unit"));
    private static final SimpleCommandExceptionType ERROR_TICK_COUNT_TOO_LOW = new SimpleCommandExceptionType(Component.m_237113_("The tick count must not be less than 0"));

    /** time() */
    public static TimeArgument m_113037_() {
        return new TimeArgument();
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        float amount = reader.readFloat();
        String unit = reader.readUnquotedString();
        int factor = switch (unit) {
            case "", "t" -> 1;
            case "s" -> 20;
            case "d" -> 24000;
            default -> throw ERROR_INVALID_UNIT.createWithContext(reader);
        };
        int ticks = Math.round(amount * factor);
        // Fixed at 0 here; the game's argument has a configurable minimum, 0 by default, and a
        // translated error naming both values.
        if (ticks < 0) throw ERROR_TICK_COUNT_TOO_LOW.createWithContext(reader);
        return ticks;
    }
}
