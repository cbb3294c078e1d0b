// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and with which permission level.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    /** ERROR_NOT_PLAYER */
    public static final SimpleCommandExceptionType f_81288_ = new SimpleCommandExceptionType(Component.m_237113_("A player is required to run this command here"));
    /** ERROR_NOT_ENTITY */
    public static final SimpleCommandExceptionType f_81289_ = new SimpleCommandExceptionType(Component.m_237113_("An entity is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 pos, ServerLevel level, int permissionLevel, String textName,
                              Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this(source, pos, entity == null ? Vec2.f_82462_ : new Vec2(entity.m_146909_(), entity.m_146908_()), level,
                permissionLevel, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack(CommandSource source, Vec3 pos, Vec2 rotation, ServerLevel level, int permissionLevel, String textName,
                              Component displayName, MinecraftServer server, Entity entity) {
        this(source, pos, rotation, level, permissionLevel, textName, displayName, server, entity, false);
    }

    private CommandSourceStack(CommandSource source, Vec3 pos, Vec2 rotation, ServerLevel level, int permissionLevel, String textName,
                               Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.worldPosition = pos;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    /** withEntity(Entity) */
    public CommandSourceStack m_81329_(Entity entity) {
        // Unlike Minecraft, which keeps the source, position and rotation and swaps only the
        // entity and its names, this copy also makes the entity the output source and takes its
        // position and rotation.
        return new CommandSourceStack(entity, entity.m_20182_(), level, permissionLevel, entity.m_6302_(), entity.m_5446_(), server, entity, silent);
    }

    /** withLevel(ServerLevel) */
    public CommandSourceStack m_81327_(ServerLevel level) {
        // The position is kept as is and a new stack is always made, whereas Minecraft scales it
        // by the two dimensions' coordinate scale and returns this stack for the same level.
        return new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, silent);
    }

    /** withPermission(int) */
    public CommandSourceStack m_81325_(int level) {
        return new CommandSourceStack(source, worldPosition, rotation, this.level, level, textName, displayName, server, entity, silent);
    }

    /** withMaximumPermission(int) */
    public CommandSourceStack m_81358_(int level) {
        return level <= permissionLevel ? this : m_81325_(level);
    }

    /** withSuppressedOutput() */
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, true);
    }

    /** hasPermission(int) */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getTextName() */
    public String m_81368_() {
        return textName;
    }

    /** getServer() */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** getLevel() */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getPosition() */
    public Vec3 m_81371_() {
        return worldPosition;
    }

    /** getRotation() */
    public Vec2 m_81376_() {
        return rotation;
    }

    /** getEntity() */
    public Entity m_81373_() {
        return entity;
    }

    /** getPlayerOrException() */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw f_81288_.create();
    }

    /** getPlayer() */
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer p ? p : null;
    }

    /** sendSuccess(Supplier, boolean) */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        boolean toSource = source.m_6999_() && !silent;
        boolean toAdmins = broadcastToAdmins && source.m_6102_() && !silent;
        if (!toSource && !toAdmins) return;
        Component text = message.get();
        if (toSource) source.m_213846_(text);
        // Unlike Minecraft, no game rules are checked, the note is literal text rather than a
        // translated admin message, and nothing goes to operators when the server is the source;
        // name "Server" and text "Done" give "[Server: Done]".
        if (toAdmins && source != server) {
            Component note = Component.m_237113_("[" + textName + ": " + text.getString() + "]").m_130940_(ChatFormatting.GRAY).m_130940_(ChatFormatting.ITALIC);
            for (ServerPlayer p : server.m_6846_().m_11314_())
                if (p != source && server.m_6846_().m_11303_(p.m_36316_())) p.m_213846_(note);
            server.m_213846_(note);
        }
    }

    /** sendFailure(Component) */
    public void m_81352_(Component message) {
        if (source.m_7028_() && !silent) source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    /** sendSystemMessage(Component) */
    public void m_243053_(Component message) {
        if (!silent) source.m_213846_(message);
    }
}
