// Stand-in for Minecraft's SummonCommand: "summon <entity> [pos] [nbt]" (op level 2) makes the entity (with its saved
// passengers) from the NBT, at the position (the source's by default); a mob summoned without NBT is finalized as a
// command spawn.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;

public class SummonCommand {
    /** ResourceArgument's ERROR_UNKNOWN_RESOURCE */
    private static final Dynamic2CommandExceptionType ERROR_UNKNOWN_ENTITY = new Dynamic2CommandExceptionType((id, type) ->
            Component.m_237113_("Can't find element '" + id + "' of type '" + type + "'"));
    /** ERROR_FAILED */
    private static final SimpleCommandExceptionType ERROR_FAILED = new SimpleCommandExceptionType(Component.m_237113_("Unable to summon entity"));
    /** ERROR_DUPLICATE_UUID */
    private static final SimpleCommandExceptionType ERROR_DUPLICATE_UUID = new SimpleCommandExceptionType(Component.m_237113_("Unable to summon entity due to duplicate UUIDs"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        ArgumentType<CompoundTag> nbt = reader -> new TagParser(reader).m_129373_();
        dispatcher.register(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("entity", ResourceLocationArgument.m_106984_())
                        .executes(ctx -> spawn(ctx.getSource(), ResourceLocationArgument.m_107011_(ctx, "entity"), ctx.getSource().m_81371_(), new CompoundTag(), true))
                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                .executes(ctx -> spawn(ctx.getSource(), ResourceLocationArgument.m_107011_(ctx, "entity"), Vec3Argument.m_120844_(ctx, "pos"), new CompoundTag(), true))
                                .then(Commands.m_82129_("nbt", nbt).executes(ctx -> spawn(ctx.getSource(), ResourceLocationArgument.m_107011_(ctx, "entity"),
                                        Vec3Argument.m_120844_(ctx, "pos"), ctx.getArgument("nbt", CompoundTag.class), false))))));
    }

    private static int spawn(CommandSourceStack source, ResourceLocation id, Vec3 pos, CompoundTag nbt, boolean initialize) throws CommandSyntaxException {
        // No bounds check is made on the position; Minecraft refuses one outside the level's
        // spawnable bounds with "Invalid position for summon".
        if (!BuiltInRegistries.f_256780_.m_7804_(id)) throw ERROR_UNKNOWN_ENTITY.create(id, "minecraft:entity_type");
        CompoundTag tag = nbt.m_6426_();
        tag.m_128359_("id", id.toString());
        ServerLevel level = source.m_81372_();
        Entity entity = EntityType.m_20645_(tag, level, e -> {
            e.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, e.m_146908_(), e.m_146909_());
            return e;
        });
        if (entity == null) throw ERROR_FAILED.create();
        if (initialize && entity instanceof Mob mob) mob.m_6518_(level, level.m_6436_(entity.m_20183_()), MobSpawnType.COMMAND, null, null);
        // Only the root entity's UUID is checked here; Minecraft also checks every passenger's
        // UUID and adds nothing when any of them is already in the level.
        if (level.m_8791_(entity.m_20148_()) != null) throw ERROR_DUPLICATE_UUID.create();
        level.m_47205_(entity);
        source.m_288197_(() -> Component.m_237113_("Summoned new " + entity.m_5446_().getString()), true);
        return 1;
    }
}
