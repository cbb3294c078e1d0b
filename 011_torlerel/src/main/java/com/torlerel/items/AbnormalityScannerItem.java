/*
 * Handles use of the scanner item. For a server player it starts a cooldown, asks
 * StructureRadiusMapImpl for every registered structure within SCAN_RADIUS of the player's
 * position, and reports the three nearest in chat. Each report carries clickable coordinates that
 * run a /wd plan command for the deep_space dimension.
 */
package com.torlerel.items;

import com.torlerel.structures.RegisteredStructure;
import com.torlerel.structures.StructureRadiusMapImpl;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class AbnormalityScannerItem extends Item {

    private static final int SCAN_RADIUS = 50000;
    private static final int MAX_RESULTS = 3;
    private static final int COOLDOWN_TICKS = 60; // 3 seconds

    public AbnormalityScannerItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When level.m_5776_() is true, the stack comes back unchanged with no scan, no message
        // and no cooldown.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(stack);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            ServerLevel serverLevel = serverPlayer.m_284548_();
            // The cooldown is set before the scan, so an empty scan still costs the full 60 ticks.
            player.m_36335_().m_41524_(this, COOLDOWN_TICKS);

            BlockPos playerPos = serverPlayer.m_20183_();
            
            // Get all structures in radius
            List<RegisteredStructure> allStructures = StructureRadiusMapImpl.INSTANCE.getStructuresInRadius(
                serverLevel,
                serverLevel.m_7328_(),
                playerPos,
                SCAN_RADIUS
            );

            // When nothing is found, one grey line is sent and no coordinates are listed.
            if (allStructures.isEmpty()) {
                serverPlayer.m_213846_(Component.m_237113_("No abnormalities detected within scan range.")
                    .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xAAAAAA))));
                return InteractionResultHolder.m_19090_(stack);
            }

            // Find closest N
            List<RegisteredStructure> nearest = allStructures.stream()
                .sorted(Comparator.comparingDouble(s -> {
                    // Sorts by squared distance, which gives the same order as true distance
                    // without taking a square root. Squaring in double matters: an offset of 50000
                    // squares to 2.5e9, which is above the int maximum of about 2.1e9. Example:
                    // with the player at (0, 64, 0), structures at (5, 64, 5), (10, 64, 0), (0,
                    // 64, 20) and (30, 0, 0) score 50, 100, 400 and 4996, so the limit of three
                    // drops the last one.
                    double dx = s.location.x - playerPos.m_123341_();
                    double dy = s.location.y - playerPos.m_123342_();
                    double dz = s.location.z - playerPos.m_123343_();
                    return dx * dx + dy * dy + dz * dz;
                }))
                .limit(MAX_RESULTS)
                .collect(Collectors.toList());

            // Report
            for (RegisteredStructure s : nearest) {
                int tx = s.location.x;
                int ty = s.location.y;
                int tz = s.location.z;
                
                // The target dimension is always deepspace:deep_space, whatever level the player
                // scanned from.
                String wdCommand = "/wd plan deepspace:deep_space " + tx + " " + ty + " " + tz;
                
                // Builds a green label followed by the bracketed coordinates; clicking the
                // coordinates runs wdCommand as the player, and hovering shows the command.
                Component message = Component.m_237113_("Abnormality Found @ ")
                    .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0x55FF55)))
                    .m_7220_(Component.m_237113_("[" + tx + " " + ty + " " + tz + "]")
                        .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0x00FF7F)).m_131162_(true)
                            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, wdCommand))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Click to plan route: " + wdCommand)))
                        )
                    );
                
                serverPlayer.m_213846_(message);
            }

            return InteractionResultHolder.m_19090_(stack);
        }

        // Reached only when level.m_5776_() is false and the player is not a ServerPlayer.
        return InteractionResultHolder.m_19098_(stack);
    }
}
