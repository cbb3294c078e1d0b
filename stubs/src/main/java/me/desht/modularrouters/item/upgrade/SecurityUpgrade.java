// Stand-in for Modular Routers' SecurityUpgrade: sneak-use makes the user its owner ("Owner" = [name, uuid]); using
// it on another player adds them to its "Players" list.
package me.desht.modularrouters.item.upgrade;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SecurityUpgrade extends Item {
    public SecurityUpgrade(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_ || !player.m_6144_()) return InteractionResultHolder.m_19098_(stack);
        ListTag owner = new ListTag();
        owner.add(StringTag.m_129297_(player.m_5446_().getString()));
        owner.add(StringTag.m_129297_(player.m_20148_().toString()));
        stack.m_41784_().m_128365_("Owner", owner);
        player.m_5661_(Component.m_237110_("modularrouters.itemText.security.owner", player.m_5446_().getString()), false);
        return new InteractionResultHolder<>(InteractionResult.SUCCESS, stack);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!(target instanceof Player other) || player.m_9236_().f_46443_) return InteractionResult.PASS;
        CompoundTag tag = stack.m_41784_();
        ListTag players = tag.m_128437_("Players", 8);
        players.add(StringTag.m_129297_(other.m_20148_().toString()));
        tag.m_128365_("Players", players);
        player.m_5661_(Component.m_237110_("modularrouters.chatText.security.added", other.m_5446_().getString()), false);
        return InteractionResult.SUCCESS;
    }
}
