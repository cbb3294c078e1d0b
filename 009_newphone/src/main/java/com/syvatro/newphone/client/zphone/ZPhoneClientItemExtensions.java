package com.syvatro.newphone.client.zphone;

import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Клиентские расширения предмета телефона; все методы остаются по умолчанию. */
public final class ZPhoneClientItemExtensions implements IClientItemExtensions {
    /**
     * This is the one shared instance, since the private constructor allows no others.
     */
    public static final ZPhoneClientItemExtensions INSTANCE = new ZPhoneClientItemExtensions();

    private ZPhoneClientItemExtensions() {
    }
}
