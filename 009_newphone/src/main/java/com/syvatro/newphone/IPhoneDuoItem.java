/*
 * A ZPhoneItem variant that reports IPHONE_DUO as its device type and supplies DuoItemExtensions
 * as its client item extensions; the inherited m_6883_ callback checks for MPHONE, so it skips the
 * per-player model update for this item.
 */
package com.syvatro.newphone;

import com.syvatro.newphone.client.duo.DuoItemExtensions;
import com.syvatro.newphone.phone.device.PhoneDeviceType;

import java.util.function.Consumer;

import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class IPhoneDuoItem extends ZPhoneItem {
    public IPhoneDuoItem(Item.Properties properties) { super(properties); }

    @Override
    public PhoneDeviceType deviceType() { return PhoneDeviceType.IPHONE_DUO; }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(DuoItemExtensions.INSTANCE);
    }
}
