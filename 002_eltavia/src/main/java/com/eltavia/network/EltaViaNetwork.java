/*
 * Creates the mod's one Forge SimpleChannel and, in init, registers the packet types on it,
 * pairing each class with its encode, decode and handle methods. The channel and the id counter
 * are shared static state. Each id comes from the order of the registerMessage calls, so both
 * sides must run the same init in the same order for an id to mean the same packet on each end.
 * The protocol string is both the version this side reports and the value that the client-side and
 * server-side checks compare against by equality, so a peer reporting any other string fails the
 * check.
 */
package com.eltavia.network;

import com.eltavia.EltaViaMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class EltaViaNetwork {
    
    /**
     * Changing this value makes peers that still use the old value fail the equality checks passed
     * to newSimpleChannel below.
     */
    private static final String PROTOCOL = "1";
    
    /**
     * Registered under the name eltavia:main. Packet handlers send through this field, as the
     * whitelist handler does when it broadcasts a WeaponsCoreGuiSyncPacket.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("eltavia", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );
    
    /**
     * Starts at 0 and is post-incremented once per registration, so the first packet gets id 0,
     * the second gets 1, and the sixteenth gets 15. A second call to init would continue counting
     * from 16 rather than start again at 0.
     */
    private static int packetId = 0;
    
    /**
     * Must run before any of these packets is sent or received, because these registerMessage
     * calls are what bind each class to its id and codec.
     */
    public static void init() {
        CHANNEL.registerMessage(packetId++,
                PaintShipSyncPacket.class,
                PaintShipSyncPacket::encode,
                PaintShipSyncPacket::decode,
                PaintShipSyncPacket::handle);

        CHANNEL.registerMessage(packetId++,
                LaserBeamSyncPacket.class,
                LaserBeamSyncPacket::encode,
                LaserBeamSyncPacket::decode,
                LaserBeamSyncPacket::handle);

        CHANNEL.registerMessage(packetId++,
                FactionSelectionPacket.class,
                FactionSelectionPacket::encode,
                FactionSelectionPacket::decode,
                FactionSelectionPacket::handle);
        
        CHANNEL.registerMessage(packetId++,
                WeaponsCoreStatePacket.class,
                WeaponsCoreStatePacket::encode,
                WeaponsCoreStatePacket::decode,
                WeaponsCoreStatePacket::handle);
        
        CHANNEL.registerMessage(packetId++,
                TurretStatePacket.class,
                TurretStatePacket::encode,
                TurretStatePacket::decode,
                TurretStatePacket::handle);

        CHANNEL.registerMessage(packetId++,
                WeaponsCoreUpdatePacket.class,
                WeaponsCoreUpdatePacket::encode,
                WeaponsCoreUpdatePacket::decode,
                WeaponsCoreUpdatePacket::handle);

        CHANNEL.registerMessage(packetId++,
                ProjectileImpactEffectPacket.class,
                ProjectileImpactEffectPacket::encode,
                ProjectileImpactEffectPacket::decode,
                ProjectileImpactEffectPacket::handle);

        CHANNEL.registerMessage(packetId++,
                WeaponsCoreGuiSyncPacket.class,
                WeaponsCoreGuiSyncPacket::encode,
                WeaponsCoreGuiSyncPacket::decode,
                WeaponsCoreGuiSyncPacket::handle);

        CHANNEL.registerMessage(packetId++,
                TurretLaserBeamPacket.class,
                TurretLaserBeamPacket::encode,
                TurretLaserBeamPacket::decode,
                TurretLaserBeamPacket::handle);

        CHANNEL.registerMessage(packetId++,
                BlockRemovalSyncPacket.class,
                BlockRemovalSyncPacket::encode,
                BlockRemovalSyncPacket::decode,
                BlockRemovalSyncPacket::handle);

        CHANNEL.registerMessage(packetId++,
                WeaponsCoreEntityWhitelistPacket.class,
                WeaponsCoreEntityWhitelistPacket::encode,
                WeaponsCoreEntityWhitelistPacket::decode,
                WeaponsCoreEntityWhitelistPacket::handle);

        CHANNEL.registerMessage(packetId++,
                TradingMachineSelectTradePacket.class,
                TradingMachineSelectTradePacket::encode,
                TradingMachineSelectTradePacket::decode,
                TradingMachineSelectTradePacket::handle);

        CHANNEL.registerMessage(packetId++,
                TradingMachineTradeListPacket.class,
                TradingMachineTradeListPacket::encode,
                TradingMachineTradeListPacket::decode,
                TradingMachineTradeListPacket::handle);

        CHANNEL.registerMessage(packetId++,
                TradingMachineSelectChoicePacket.class,
                TradingMachineSelectChoicePacket::encode,
                TradingMachineSelectChoicePacket::decode,
                TradingMachineSelectChoicePacket::handle);

        CHANNEL.registerMessage(packetId++,
                TradingMachineSetUserPacket.class,
                TradingMachineSetUserPacket::encode,
                TradingMachineSetUserPacket::decode,
                TradingMachineSetUserPacket::handle);

        // New packets appended after this one keep every earlier id unchanged. A packet inserted
        // in the middle shifts the id of every registration that follows it.
        CHANNEL.registerMessage(packetId++,
                PacketSyncDiceBalance.class,
                PacketSyncDiceBalance::encode,
                PacketSyncDiceBalance::decode,
                PacketSyncDiceBalance::handle);
        
        EltaViaMod.LOGGER.debug("[EltaVia] Network channel initialized");
    }
}
