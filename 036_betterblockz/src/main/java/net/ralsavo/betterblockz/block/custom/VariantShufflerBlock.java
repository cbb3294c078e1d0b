package net.ralsavo.betterblockz.block.custom;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.ticks.TickPriority;
import net.minecraftforge.registries.RegistryObject;
import net.ralsavo.betterblockz.block.ModBlocks;

import org.jetbrains.annotations.NotNull;

/**
 * Variant Shuffler - Embaralhador de variantes de blocos
 *
 * A cada 3 segundos + aleatoriedade (0-1 segundo), troca cada bloco vizinho
 * que tenha variantes por uma variante aleatória diferente, baseada no nome atual.
 *
 * Mantém a orientação (facing) do bloco original.
 *
 * Redstone:
 * - Sinal ON: pausa o loop
 * - Sinal OFF/sem sinal: ativa o loop
 */
public class VariantShufflerBlock extends Block {

    // Property: ativado ou não
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

    // Tempo base em ticks (1 segundo = 20 ticks)
    private static final int TICK_INTERVAL = 60; // 3 segundos

    // Cache de variantes por nome base (ex: "railed_stone" → lista de Blocks)
    private static final Map<String, List<Block>> VARIANT_CACHE = new HashMap<>();

    public VariantShufflerBlock(BlockBehaviour.Properties props) {
        super(props);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(POWERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(POWERED);
    }

    @Override
    public void m_6807_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                        @NotNull BlockState oldState, boolean isMoving) {
        if (!level.f_46443_) {
            // Agendar o primeiro tick
            if (!state.m_61143_(POWERED)) {
                scheduleNextTick(level, pos);
            }
        }
    }

    @Override
    public void m_6861_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                        @NotNull Block neighborBlock, @NotNull BlockPos neighborPos, boolean isMoving) {
        if (level.f_46443_) return;

        boolean isPowered = level.m_276867_(pos);
        boolean wasPowered = state.m_61143_(POWERED);

        // Only a change in signal acts here. Turning the signal on schedules nothing, so a tick
        // already queued returns at the POWERED check without rescheduling, which ends the loop.
        if (isPowered != wasPowered) {
            level.m_7731_(pos, state.m_61124_(POWERED, isPowered), 2);

            // Se desligou o sinal, reagendar o próximo tick
            if (!isPowered) {
                scheduleNextTick(level, pos);
            }
        }
    }

    /**
     * Runs the shuffle, then schedules another tick if the signal at pos is off. While powered,
     * ticking stops until m_6807_ or a switch to unpowered in m_6861_ schedules one.
     */
    @Override
    public void m_213897_(@NotNull BlockState state, @NotNull ServerLevel level, @NotNull BlockPos pos,
                          @NotNull RandomSource random) {
        // Se está powered, não faz nada (pausado)
        if (state.m_61143_(POWERED)) {
            return;
        }

        // Tenta embaralhar TODOS os blocos que possuem variantes ao redor
        for (Direction dir : Direction.values()) {
            BlockPos targetPos = pos.m_121945_(dir);

            if (!level.m_46749_(targetPos)) {
                continue;
            }

            // Tenta fazer o shuffle
            cycleVariant(level, targetPos);
        }

        // Reagendar o próximo tick
        // se não estiver powered
        if (!level.m_276867_(pos)) {
            scheduleNextTick(level, pos);
        }
    }

    private void scheduleNextTick(Level level, BlockPos pos) {
        // Tick base + aleatoriedade (0-1 segundo)
        int randomDelay = TICK_INTERVAL + level.m_213780_().m_188503_(20); // 20 ticks = 1 segundo
        level.m_186464_(pos, this, randomDelay, TickPriority.NORMAL);
    }

    /**
     * Embaralha um bloco para uma variante aleatória
     *
     * @return true se trocou o bloco, false se não tinha variantes ou o estado não mudou
     */
    private boolean cycleVariant(Level level, BlockPos pos) {
        BlockState currentState = level.m_8055_(pos);
        Block currentBlock = currentState.m_60734_();

        List<Block> variants = getVariants(currentBlock);

        // Se não tem variantes alternativas, retorna false
        if (variants.size() <= 1) {
            return false;
        }

        // Encontrar índice atual
        int currentIndex = variants.indexOf(currentBlock);

        // Escolher uma variante DIFERENTE aleatoriamente
        int nextIndex = currentIndex;
        if (variants.size() > 1) {
            // This ends because the list holds at least two entries here. With n variants each try
            // lands on another index with chance (n-1)/n, e.g. 2/3 for three.
            while (nextIndex == currentIndex) {
                nextIndex = level.m_213780_().m_188503_(variants.size());
            }
        }

        Block nextBlock = variants.get(nextIndex);

        // Preservar estado de facing se existir
        BlockState newState = nextBlock.m_49966_();
        // Only the f_61372_ value carries over, and only when both states have it. Every other
        // property of the new block comes from its default state.
        if (currentState.m_61138_(BlockStateProperties.f_61372_) &&
                newState.m_61138_(BlockStateProperties.f_61372_)) {
            newState = newState.m_61124_(BlockStateProperties.f_61372_,
                    currentState.m_61143_(BlockStateProperties.f_61372_));
        }

        // Se o estado é o mesmo, não muda nada
        if (newState.equals(currentState)) {
            return false;
        }

        // Trocar para nova variante
        level.m_7731_(pos, newState, 2);
        return true;
    }

    /**
     * Pega todas as variantes de um bloco baseado no nome
     * Ex: "railed_stone_01" → todos os railed_stone_# do mod
     */
    private List<Block> getVariants(Block baseBlock) {
        String baseName = getBaseName(baseBlock);

        // The static cache is shared by all instances, filled once per base name and never
        // cleared, so each list reflects ModBlocks.BLOCKS as it was at the first lookup.
        return VARIANT_CACHE.computeIfAbsent(baseName, name -> {
            // Procurar todos os blocos do mod com o mesmo baseName, ordenados pelo índice
            return ModBlocks.BLOCKS.getEntries().stream()
                    .map(RegistryObject::get)
                    .filter(b -> getBaseName(b).equals(name))
                    .sorted(Comparator.comparingInt(this::extractIndex))
                    .collect(Collectors.toList());
        });
    }

    /**
     * Extrai o nome base do bloco
     * Ex: "railed_stone_01" → "railed_stone"
     */
    private static String getBaseName(Block block) {
        ResourceLocation key = BuiltInRegistries.f_256975_.m_7981_(block);
        // All blocks without a key share the base name unknown.
        if (key == null) return "unknown";

        String path = key.m_135815_();
        // Everything after the last underscore is dropped, digits or not, so polished_stone gives
        // polished. A path with no underscore is its own base name.
        int lastUnderscore = path.lastIndexOf("_");

        if (lastUnderscore != -1) {
            return path.substring(0, lastUnderscore);
        }

        return path;
    }

    /**
     * Extrai o índice numérico do bloco
     * Ex: "railed_stone_05" → 5
     */
    private int extractIndex(Block block) {
        // Sort key for getVariants. _10 sorts after _9 as a number. A missing key, no underscore
        // or a non-numeric suffix gives Integer.MAX_VALUE, so the block sorts last.
        ResourceLocation key = BuiltInRegistries.f_256975_.m_7981_(block);
        if (key == null) return Integer.MAX_VALUE;

        String path = key.m_135815_();
        int lastUnderscore = path.lastIndexOf("_");

        if (lastUnderscore != -1) {
            try {
                return Integer.parseInt(path.substring(lastUnderscore + 1));
            } catch (NumberFormatException e) {
                return Integer.MAX_VALUE;
            }
        }

        return Integer.MAX_VALUE;
    }
}
