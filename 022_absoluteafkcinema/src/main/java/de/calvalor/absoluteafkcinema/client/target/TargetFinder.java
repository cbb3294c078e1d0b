/*
 * Chooses one camera target per call by pooling weighted candidates from three collectors and
 * drawing one at random in proportion to weight. Each collector reads the shared config and
 * appends to the same list. Each one also scales down any candidate whose key is in the caller's
 * recent-key collection, which is how repeat picks are discouraged. The player is then added as a
 * candidate, and pick never returns null: with an empty pool it targets the player directly.
 */
package de.calvalor.absoluteafkcinema.client.target;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinema;
import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.client.CamMath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Npc;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Builds the weighted pool of things worth looking at: nearby living things by
 * how interesting they look, a sample of notable blocks, and a stretch of open
 * land to pan across. The player is added as a candidate too, and then one
 * candidate is drawn at random by weight.
 */
public final class TargetFinder {

    /**
     * Settings are read through this instance on every pick, so changed values apply from the next
     * call.
     */
    private final AbsoluteAfkCinemaConfig cfg = AbsoluteAfkCinemaConfig.INSTANCE;

    /**
     * recentKeys is only queried with contains against CinemaTarget.key values, so entity keys,
     * block positions and the vista string all share one collection.
     */
    public CinemaTarget pick(Level level, Player player, RandomSource rng, Collection<Object> recentKeys) {
        List<Candidate> candidates = new ArrayList<>();
        int radius = cfg.searchRadius.get();
        Vec3 eye = player.m_146892_();

        collectEntities(level, player, eye, radius, recentKeys, candidates);
        collectBlocks(level, player, eye, radius, rng, recentKeys, candidates);
        collectVista(level, player, eye, rng, recentKeys, candidates);

        double self = cfg.weightSelf.get();
        if (self > 0.0) {
            double w = candidates.isEmpty() ? self * 2.5 : self;
            // This is the same value EntityTarget.key returns for the player, so a recent self
            // shot keeps 30% of its weight.
            if (recentKeys.contains(player.m_20148_())) w *= 0.3;
            candidates.add(new Candidate(new EntityTarget(player), w));
        }

        // Reached only when weightSelf is zero or less and no collector added anything.
        if (candidates.isEmpty()) {
            return new EntityTarget(player);
        }

        double total = 0.0;
        for (Candidate c : candidates) total += c.weight();
        // Roulette draw: each weight is subtracted in list order until r reaches zero or below.
        // With weights 3, 1, 1 and r = 3.4, the first leaves 0.4 and the second leaves -0.6, so
        // the second candidate wins.
        double r = rng.m_188500_() * total;
        for (Candidate c : candidates) {
            r -= c.weight();
            if (r <= 0.0) return c.target();
        }
        // Covers floating-point rounding that leaves r slightly above zero after the last
        // subtraction.
        return candidates.get(candidates.size() - 1).target();
    }

    // --- entities ------------------------------------------------------------

    private void collectEntities(Level level, Player player, Vec3 eye, int radius,
                                 Collection<Object> recent, List<Candidate> out) {
        // Vertical reach is 60% of the horizontal reach, so radius 32 gives 19.2 blocks up and
        // down.
        AABB box = player.m_20191_().m_82377_(radius, radius * 0.6, radius);
        List<Entity> entities = level.m_6249_(player, box,
                e -> e instanceof LivingEntity && e.m_6084_() && !e.m_5833_());
        // Entries are matched against the registry id string of each entity type, so they must be
        // written in the same form that toString produces.
        Set<String> blacklist = new HashSet<>(cfg.entityBlacklist.get());

        for (Entity e : entities) {
            String id = BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()).toString();
            if (blacklist.contains(id)) continue;
            if (e.m_20145_() && !(e instanceof Player)) continue;

            double base = baseWeight(e);
            // A configured weight of zero or less for the entity's class drops the entity before
            // any bonus is applied.
            if (base <= 0.0) continue;

            // A bit of herd maths: a group of animals reads better than one on its own.
            if (e instanceof Animal) {
                int herd = herdSize(entities, e);
                // Each same-type neighbour adds 25%, counted up to four. A lone animal keeps its
                // weight, and one with four or more neighbours doubles it.
                base *= 1.0 + Math.min(4, herd) * 0.25;
            }

            // Named entities and babies get a bonus.
            if (e.m_8077_()) base *= 1.6;
            // Bonuses multiply, so a named baby that rides or carries something gets 1.6 × 1.4 ×
            // 1.3 ≈ 2.91 times its base.
            if (e instanceof LivingEntity living && living.m_6162_()) base *= 1.4;
            // Riders and mounts get a bonus as well.
            if (e.m_20202_() != null || e.m_20160_()) base *= 1.3;

            double dist = e.m_20270_(player);
            base *= distanceFactor(dist, radius);

            // Entities hidden behind blocks are down-weighted.
            EntityTarget target = new EntityTarget(e);
            // Line of sight is tested toward the same point the camera would aim at.
            if (!canSee(level, player, eye, target.focus(1.0f))) {
                base *= 0.2;
            }
            // A recent entity keeps a quarter of its weight, so one that is both hidden and recent
            // keeps 5%.
            if (recent.contains(target.key())) base *= 0.25;

            out.add(new Candidate(target, base));
        }
    }

    /**
     * The first matching class decides. A player never gets the monster or animal weight, and an
     * Npc that is also an Enemy gets the villager weight.
     */
    private double baseWeight(Entity e) {
        if (e instanceof Player) return cfg.weightPlayers.get();
        if (e instanceof Npc) return cfg.weightVillagers.get();
        if (e instanceof Enemy) return cfg.weightMonsters.get();
        if (e instanceof Animal || e instanceof WaterAnimal) return cfg.weightAnimals.get();
        return cfg.weightOtherMobs.get();
    }

    /**
     * Counts other entities of exactly the same type within 7 blocks, excluding e itself, so a
     * pair gives 1. Every animal scans the whole list, so the cost grows with the square of the
     * entity count.
     */
    private static int herdSize(List<Entity> all, Entity e) {
        int n = 0;
        for (Entity other : all) {
            if (other == e) continue;
            if (other.m_6095_() == e.m_6095_() && other.m_20280_(e) < 7 * 7) n++;
        }
        return n;
    }

    /** Penalises very close targets and those farther than 24 blocks. */
    private static double distanceFactor(double dist, int radius) {
        if (dist < 2.5) return 0.6;
        if (dist <= 24.0) return 1.0;
        // For radius 48: 36 blocks gives t = 0.5 and a factor of 0.65, and 48 or more bottoms out
        // at 0.3. When radius is 25 or less the divisor is 1, so the factor reaches 0.3 one block
        // past 24.
        double t = (dist - 24.0) / Math.max(1, radius - 24);
        return Math.max(0.3, 1.0 - t * 0.7);
    }

    // --- blocks --------------------------------------------------------------

    private void collectBlocks(Level level, Player player, Vec3 eye, int radius, RandomSource rng,
                               Collection<Object> recent, List<Candidate> out) {
        double blockWeight = cfg.weightBlocks.get();
        int samples = cfg.blockSamples.get();
        // Block sampling is skipped entirely when blocks are weighted off or no samples are
        // configured.
        if (blockWeight <= 0.0 || samples <= 0) return;

        boolean night = isNight(level);
        BlockPos origin = player.m_20183_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        Set<BlockPos> seen = new HashSet<>();
        List<Candidate> found = new ArrayList<>();

        for (int i = 0; i < samples; i++) {
            // Offsets run from -radius to radius on the two horizontal axes and from -10 to 10
            // vertically around the player's block.
            pos.m_122178_(
                    origin.m_123341_() + rng.m_188503_(radius * 2 + 1) - radius,
                    origin.m_123342_() + rng.m_188503_(21) - 10,
                    origin.m_123343_() + rng.m_188503_(radius * 2 + 1) - radius);
            // Rejected samples still use up an iteration, so the loop makes at most blockSamples
            // probes and does not guarantee that many blocks.
            if (!level.m_46749_(pos) || pos.m_123342_() < level.m_141937_()
                    || pos.m_123342_() >= level.m_151558_()) {
                continue;
            }
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;

            double score = blockScore(level, pos, state, night);
            // The seen set stops one block from entering the pool twice in the same call.
            if (score <= 0.0 || !seen.add(pos.m_7949_())) continue;

            Vec3 center = Vec3.m_82512_(pos);
            // Blocks hidden from the eye are dropped outright, whereas hidden entities are only
            // down-weighted.
            if (!canSee(level, player, eye, center)) continue;

            // Math.sqrt turns the squared distance from the eye into blocks. For example,
            // weightBlocks 1.0 with score 1.6 at 30 blocks and radius 48 gives 1.6 × 0.825 = 1.32.
            double w = blockWeight * score * distanceFactor(Math.sqrt(pos.m_203193_(eye)), radius);
            if (recent.contains(pos.m_7949_())) w *= 0.25;
            found.add(new Candidate(new BlockTarget(pos.m_7949_(), state.m_60734_()), w));
        }

        // Only the six heaviest blocks are kept, so many samples sharpen the choice without
        // flooding the pool and drowning out entities.
        found.sort((a, b) -> Double.compare(b.weight(), a.weight()));
        for (int i = 0; i < Math.min(6, found.size()); i++) {
            out.add(found.get(i));
        }
    }

    /**
     * Rules are checked top to bottom and the first match decides, so a block caught earlier never
     * reaches the night-light or block-entity fallbacks. The score multiplies weightBlocks, and
     * 0.0 means the block is not offered.
     */
    private static double blockScore(Level level, BlockPos pos, BlockState state, boolean night) {
        if (state.m_60713_(Blocks.f_49991_)) {
            // Only counts when there is air directly above it.
            return level.m_8055_(pos.m_7494_()).m_60795_() ? 1.2 : 0.0;
        }
        if (state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_)) {
            return 1.2;
        }
        if (state.m_204336_(BlockTags.f_13087_)) {
            return CampfireBlock.m_51319_(state) ? 1.5 : 0.3;
        }
        if (state.m_60713_(Blocks.f_50273_) || state.m_60713_(Blocks.f_50569_)
                || state.m_60713_(Blocks.f_50258_) || state.m_60713_(Blocks.f_50142_)
                || state.m_60713_(Blocks.f_50446_) || state.m_60713_(Blocks.f_50724_)
                || state.m_60713_(Blocks.f_50201_) || state.m_60713_(Blocks.f_50260_)) {
            return 1.6;
        }
        if (state.m_60713_(Blocks.f_50680_) || state.m_60713_(Blocks.f_50624_)
                || state.m_60713_(Blocks.f_50255_) || state.m_60713_(Blocks.f_50131_)
                || state.m_60713_(Blocks.f_50085_) || state.m_60713_(Blocks.f_50729_)) {
            return 1.0;
        }
        if (state.m_60713_(Blocks.f_220858_) || state.m_60713_(Blocks.f_220857_)) {
            return 1.1;
        }
        if (state.m_204336_(BlockTags.f_13041_) || state.m_60713_(Blocks.f_152542_)
                || state.m_60713_(Blocks.f_152471_) || state.m_60713_(Blocks.f_271115_)) {
            return 0.5;
        }
        if (state.m_204336_(BlockTags.f_13028_)) {
            return 0.6;
        }
        // After dark, anything that still gives off light belongs on screen.
        if (night && state.m_60791_() >= 10) {
            return 1.0;
        }
        // Any other block entity, except containers and signs.
        BlockEntity be = level.m_7702_(pos);
        // Reached by day by every block that matched no earlier rule, and by night only by blocks
        // below the light threshold of 10.
        if (be != null && !(be instanceof Container) && !(be instanceof SignBlockEntity)) {
            return 0.7;
        }
        return 0.0;
    }

    private static boolean isNight(Level level) {
        // Time is reduced modulo 24000, and 13000 to 23000 inclusive counts as night; for example,
        // 37000 reduces to 13000 and is night.
        long t = level.m_46468_() % 24000L;
        return t >= 13000L && t <= 23000L;
    }

    // --- vista ---------------------------------------------------------------

    /**
     * Casts rays around the player, capped by the render distance, and offers
     * one of the most open directions as a long look across the land.
     */
    private void collectVista(Level level, Player player, Vec3 eye, RandomSource rng,
                              Collection<Object> recent, List<Candidate> out) {
        double vistaWeight = cfg.weightVista.get();
        if (vistaWeight <= 0.0) return;

        // Reach is the option value × 16 × 0.75, kept between 32 and 96. A value of 12 gives 144,
        // capped to 96, and 2 gives 24, raised to 32.
        double maxReach = Math.min(96.0, Math.max(32.0,
                Minecraft.m_91087_().f_91066_.m_231984_().m_231551_() * 16 * 0.75));

        // Ray cast sixteen headings around the compass at a fixed 4 degree pitch
        // and record how far each one runs before hitting something.
        Vec3[] dirs = new Vec3[16];
        double[] dists = new double[16];
        double bestDist = 0.0;
        for (int i = 0; i < 16; i++) {
            double angle = i * (Math.PI * 2.0 / 16.0);
            dirs[i] = CamMath.direction(angle, Math.toRadians(4.0));
            Vec3 end = eye.m_82549_(dirs[i].m_82490_(maxReach));
            HitResult hit = level.m_45547_(new ClipContext(eye, end,
                    ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
            // A miss records maxReach itself, so no entry in dists ever exceeds it.
            dists[i] = hit.m_6662_() == HitResult.Type.MISS ? maxReach
                    : hit.m_82450_().m_82554_(eye);
            bestDist = Math.max(bestDist, dists[i]);
        }
        // When the option value is 3 or below, maxReach is at most 36, so this always returns and
        // no vista is ever offered.
        if (bestDist < 40.0) return; // buried in a cave or a dense forest

        List<Vec3> open = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            // Headings within 10% of the longest count as open. The longest always qualifies, so
            // the list is never empty for the random index below. A best of 90 admits any heading
            // of 81 or more.
            if (dists[i] >= bestDist * 0.9) open.add(dirs[i]);
        }
        Vec3 dir = open.get(rng.m_188503_(open.size()));

        VistaTarget target = new VistaTarget(player, dir, bestDist);
        // Weight grows with openness: 40 blocks gives 0.5, 80 gives 1.0, and 96 reaches the 1.2
        // cap, each times weightVista.
        double w = vistaWeight * Math.min(1.2, bestDist / 80.0);
        // Every vista has the same key, so any recent vista cuts the next one to 10% whichever way
        // it faces.
        if (recent.contains(target.key())) w *= 0.1;
        out.add(new Candidate(target, w));
    }

    // --- shared visibility ---------------------------------------------------

    static boolean canSee(Level level, Entity viewer, Vec3 from, Vec3 point) {
        HitResult hit = level.m_45547_(new ClipContext(from, point,
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, viewer));
        // A hit still counts as visible when it lands close to the target point, so the target's
        // own surface, which a ray toward a block centre meets first, does not hide it.
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82450_().m_82557_(point) < 1.1;
    }

    /**
     * The logger call is skipped when debug output is off.
     */
    public static void debug(String msg, Object... args) {
        if (AbsoluteAfkCinema.LOGGER.isDebugEnabled()) {
            AbsoluteAfkCinema.LOGGER.debug(msg, args);
        }
    }

    /**
     * Every weight added here is above zero, because each source skips non-positive configured
     * weights and all factors stay positive.
     */
    private record Candidate(CinemaTarget target, double weight) {
    }
}
