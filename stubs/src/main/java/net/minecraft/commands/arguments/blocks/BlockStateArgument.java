// Stand-in for Minecraft's BlockStateArgument: a block id with optional [property=value,...] and {block entity NBT} as
// a command argument, parsed to the block state (the other properties keep the block's defaults) and the NBT.
package net.minecraft.commands.arguments.blocks;

import java.util.Optional;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockStateArgument implements ArgumentType<BlockInput> {
    /** BlockStateParser's ERROR_UNKNOWN_BLOCK, ERROR_UNKNOWN_PROPERTY, ERROR_INVALID_VALUE */
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_BLOCK = new DynamicCommandExceptionType(id -> Component.m_237113_("Unknown block type '" + id + "'"));
    private static final Dynamic2CommandExceptionType ERROR_UNKNOWN_PROPERTY = new Dynamic2CommandExceptionType((block, name) -> Component.m_237113_("Block " + block + " does not have property '" + name + "'"));
    private static final Dynamic2CommandExceptionType ERROR_INVALID_VALUE = new Dynamic2CommandExceptionType((block, value) -> Component.m_237113_("Block " + block + " does not accept '" + value + "'"));

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockInput parse(StringReader reader) throws CommandSyntaxException {
        BlockState state = parseState(reader);
        return new BlockInput(state, reader.canRead() && reader.peek() == '{' ? new TagParser(reader).m_129373_() : null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState parseState(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        ResourceLocation id = ResourceLocationArgument.m_106984_().parse(reader);
        Block block = BuiltInRegistries.f_256975_.m_6612_(id).orElse(null);
        if (block == null) {
            reader.setCursor(start);
            throw ERROR_UNKNOWN_BLOCK.createWithContext(reader, id);
        }
        BlockState state = block.m_49966_();
        if (!reader.canRead() || reader.peek() != '[') return state;
        reader.skip();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            String name = reader.readString();
            Property property = block.m_49965_().m_61081_(name);
            if (property == null) throw ERROR_UNKNOWN_PROPERTY.createWithContext(reader, id, name);
            reader.skipWhitespace();
            reader.expect('=');
            reader.skipWhitespace();
            String text = reader.readString();
            Optional<Comparable> value = property.m_6215_(text);
            if (value.isEmpty()) throw ERROR_INVALID_VALUE.createWithContext(reader, id, text);
            // A property set twice keeps its last value here, where Minecraft rejects the
            // duplicate.
            state = state.m_61124_(property, value.get());
            reader.skipWhitespace();
            // Without a comma the next property is read straight away; Minecraft requires ',' or
            // ']' after each value.
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
                reader.skipWhitespace();
            }
        }
        reader.expect(']');
        return state;
    }
}
