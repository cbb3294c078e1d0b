// Stand-in for Minecraft's GameTestHelper: what a game test does in its area of a server level (positions relative to
// the area's origin), with the checks it makes and the tick schedule it sets up. Call tick() once per server tick.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<long[]> delayedAt = new ArrayList<>();
    private final List<Runnable> delayed = new ArrayList<>();
    private final List<Runnable> eachTick = new ArrayList<>();
    private Runnable successCondition;
    private long tick;
    private boolean succeeded;
    private Throwable failure;
    private GameTestAssertException lastCheck;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    /** Runs one tick of the test's schedule; true once the test has passed or failed (then failure() tells which). */
    public boolean tick() {
        if (succeeded || failure != null) return true;
        tick++;
        try {
            for (Runnable r : List.copyOf(eachTick)) r.run();
            for (int i = 0; i < delayed.size(); i++) {
                if (delayedAt.get(i)[0] <= tick) {
                    delayedAt.remove(i);
                    delayed.remove(i--).run();
                }
            }
            if (successCondition != null) {
                try {
                    successCondition.run();
                    succeeded = true;
                } catch (GameTestAssertException notYet) {
                    lastCheck = notYet; // checked again next tick
                }
            }
        } catch (Throwable t) {
            failure = t;
        }
        return succeeded || failure != null;
    }

    public Throwable failure() {
        return failure;
    }

    /** Whether the test has passed or failed. */
    public boolean done() {
        return succeeded || failure != null;
    }

    /** Fails the test (the first failure stands). */
    public void fail(Throwable why) {
        if (failure == null && !succeeded) failure = why;
    }

    /** Why the succeedWhen check last failed, or null. */
    public GameTestAssertException lastCheck() {
        return lastCheck;
    }

    /** getLevel() */
    public ServerLevel m_177100_() {
        return level;
    }

    /** absolutePos(BlockPos) */
    public BlockPos m_177449_(BlockPos relative) {
        return origin.m_121955_(relative);
    }

    /** absoluteVec(Vec3) */
    public Vec3 m_177227_(Vec3 relative) {
        return new Vec3(relative.f_82479_ + origin.m_123341_(), relative.f_82480_ + origin.m_123342_(), relative.f_82481_ + origin.m_123343_());
    }

    /** setBlock(int, int, int, Block) */
    public void m_177107_(int x, int y, int z, Block block) {
        m_177245_(new BlockPos(x, y, z), block);
    }

    /** setBlock(BlockPos, Block) */
    public void m_177245_(BlockPos pos, Block block) {
        level.m_7731_(m_177449_(pos), block.m_49966_(), 3);
    }

    /** assertBlockPresent(Block, BlockPos) */
    public void m_177208_(Block block, BlockPos pos) {
        Block found = level.m_8055_(m_177449_(pos)).m_60734_();
        if (found != block) throw new GameTestAssertException("Expected " + block + " at " + pos + ", got " + found);
    }

    /** assertBlockNotPresent(Block, BlockPos) */
    public void m_177341_(Block block, BlockPos pos) {
        if (level.m_8055_(m_177449_(pos)).m_60734_() == block) throw new GameTestAssertException("Did not expect " + block + " at " + pos);
    }

    /** spawn(EntityType, int, int, int): at the bottom centre of that block */
    public <E extends Entity> E m_177168_(EntityType<E> type, int x, int y, int z) {
        return m_177173_(type, new Vec3(x + 0.5, y, z + 0.5));
    }

    /** spawn(EntityType, Vec3) */
    public <E extends Entity> E m_177173_(EntityType<E> type, Vec3 relative) {
        E entity = type.m_20615_(level);
        if (entity == null) throw new GameTestAssertException("Cannot create " + type);
        Vec3 at = m_177227_(relative);
        entity.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, entity.m_146908_(), entity.m_146909_());
        level.m_7967_(entity);
        return entity;
    }

    /** spawnWithNoFreeWill(EntityType, Vec3) */
    public <E extends Mob> E m_177326_(EntityType<E> type, Vec3 relative) {
        E mob = m_177173_(type, relative);
        mob.m_21557_(true);
        return mob;
    }

    /** makeMockPlayer(): a player that is not in the level */
    public Player m_177368_() {
        return new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "test-mock-player"));
    }

    /** makeMockServerPlayerInLevel(): a player in the level, with a connection that no client is behind */
    public ServerPlayer m_246554_() {
        ServerPlayer player = (ServerPlayer) m_177368_();
        new ServerGamePacketListenerImpl(level.m_7654_(), player);
        level.m_7967_(player);
        return player;
    }

    /** assertTrue(boolean, String) */
    public void m_246336_(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    /** assertFalse(boolean, String) */
    public void m_277053_(boolean condition, String message) {
        if (condition) throw new GameTestAssertException(message);
    }

    /** runAfterDelay(long, Runnable) */
    public void m_177306_(long ticks, Runnable task) {
        delayedAt.add(new long[]{tick + ticks});
        delayed.add(task);
    }

    /** onEachTick(Runnable) */
    public void m_177423_(Runnable check) {
        eachTick.add(check);
    }

    /** succeedWhen(Runnable): passes on the first tick the check holds */
    public void m_177361_(Runnable check) {
        successCondition = check;
    }

    /** succeed() */
    public void m_177412_() {
        succeeded = true;
    }
}
