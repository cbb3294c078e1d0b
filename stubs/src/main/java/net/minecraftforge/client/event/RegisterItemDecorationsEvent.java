// Stand-in for Forge's RegisterItemDecorationsEvent: mod-bus event at client start registering item decorators per item.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterItemDecorationsEvent extends Event implements IModBusEvent {
    private final Map<Item, List<IItemDecorator>> decorators;

    public RegisterItemDecorationsEvent(Map<Item, List<IItemDecorator>> decorators) {
        this.decorators = decorators;
    }

    public void register(ItemLike itemLike, IItemDecorator decorator) {
        decorators.computeIfAbsent(itemLike.m_5456_(), i -> new ArrayList<>()).add(decorator);
    }
}
