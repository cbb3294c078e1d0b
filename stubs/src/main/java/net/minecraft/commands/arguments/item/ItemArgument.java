// Stand-in for Minecraft's ItemArgument: an item id with an optional {nbt} ("minecraft:stick{Damage:1}") as a command
// argument, parsed to a one-item stack that the command copies.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Minecraft's ItemArgument yields an ItemInput, not an ItemStack, and words its unknown-item error
 * from a translation key.
 */
public class ItemArgument implements ArgumentType<ItemStack> {
    /** ERROR_UNKNOWN_ITEM (ItemParser's) */
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_ITEM = new DynamicCommandExceptionType(id -> Component.m_237113_("Unknown item '" + id + "'"));

    @Override
    public ItemStack parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        ResourceLocation id = ResourceLocationArgument.m_106984_().parse(reader);
        Item item = BuiltInRegistries.f_257033_.m_6612_(id).orElse(null);
        if (item == null) {
            reader.setCursor(start);
            throw ERROR_UNKNOWN_ITEM.createWithContext(reader, id);
        }
        ItemStack stack = new ItemStack(item);
        if (reader.canRead() && reader.peek() == '{') stack.m_41751_(new TagParser(reader).m_129373_());
        return stack;
    }
}
