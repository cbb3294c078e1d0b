// Stand-in for Minecraft's MessageArgument: the rest of the command line as a chat message.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

public class MessageArgument implements ArgumentType<MessageArgument.Message> {
    /** message() */
    public static MessageArgument m_96832_() {
        return new MessageArgument();
    }

    /** getMessage(CommandContext, String) */
    public static Component m_96835_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return Component.m_237113_(ctx.getArgument(name, Message.class).text());
    }

    @Override
    public Message parse(StringReader reader) {
        // Selectors in the text stay as typed; Minecraft replaces them with entity names when the
        // source has permission level 2.
        String text = reader.getRemaining();
        reader.setCursor(reader.getTotalLength());
        return new Message(text);
    }

    public record Message(String text) {
    }
}
