// Stand-in for Minecraft's Entity: position, rotation, identity and level of anything that moves in the world.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements CommandSource {
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;
    /** tickCount */
    public int f_19797_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** getType() */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** level() */
    public Level m_9236_() {
        return level;
    }

    /** setLevel(Level) */
    protected void m_284127_(Level level) {
        this.level = level;
    }

    /** getUUID() */
    public UUID m_20148_() {
        return uuid;
    }

    /** setUUID(UUID) */
    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    /** getX() */
    public double m_20185_() {
        return x;
    }

    /** getY() */
    public double m_20186_() {
        return y;
    }

    /** getZ() */
    public double m_20189_() {
        return z;
    }

    /** position() */
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    /** blockPosition() */
    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    /** setPos(double, double, double) */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getYRot() */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot() */
    public float m_146909_() {
        return xRot;
    }

    /** setYRot(float) */
    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    /** setXRot(float) */
    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    /** moveTo(double, double, double, float, float) */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** getName() */
    public Component m_7755_() {
        return Component.m_237113_(m_6302_());
    }

    /** getDisplayName() */
    public Component m_5446_() {
        return m_7755_();
    }

    /** getScoreboardName() */
    public String m_6302_() {
        return uuid.toString();
    }

    /** hasPermissions(int) */
    public boolean m_20310_(int level) {
        return false;
    }

    /** sendSystemMessage(Component) */
    @Override
    public void m_213846_(Component message) {
    }

    /** getPermissionLevel() */
    protected int m_8088_() {
        return 0;
    }

    /** createCommandSourceStack() */
    public CommandSourceStack m_20203_() {
        ServerLevel serverLevel = level instanceof ServerLevel s ? s : null;
        return new CommandSourceStack(this, m_20182_(), serverLevel, m_8088_(), m_6302_(), m_5446_(),
                level == null ? null : level.m_7654_(), this, false);
    }

    /** tick() */
    public void m_8119_() {
        f_19797_++;
    }

    /** discard() */
    public void m_146870_() {
        removed = true;
    }

    /** isRemoved() */
    public boolean m_213877_() {
        return removed;
    }

    /** isAlive() */
    public boolean m_6084_() {
        return !removed;
    }
}
