/*
 * Declares the mod's GregTech machine definitions in one static block: tiered ME energy input and
 * output hatches, a single ME power substation storage bus, and tiered ME diodes. Each definition
 * is built by a tier-aware builder callback that sets rotation, display name, model properties,
 * part abilities and tooltips, then registers. The static block runs when the class is
 * initialized, which calling the empty init method forces. Until then the public fields are null.
 */
package com.fendevio.appliedGreg.definitions;

import com.fendevio.appliedGreg.AppliedGreg;
import com.fendevio.appliedGreg.block.MEEnergyHatchBlock;
import com.fendevio.appliedGreg.common.AGMachineModelProperties;
import com.fendevio.appliedGreg.common.AGMachineUtils;
import com.fendevio.appliedGreg.data.models.AGMachineModels;
import com.fendevio.appliedGreg.machine.MEDiodePartMachine;
import com.fendevio.appliedGreg.machine.MEEnergyHatchPartMachine;
import com.fendevio.appliedGreg.machine.MESubstationStorageBusPartMachine;
import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.data.RotationState;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.multiblock.PartAbility;
import com.gregtechceu.gtceu.api.machine.property.GTMachineModelProperties;
import com.gregtechceu.gtceu.common.data.machines.GTMachineUtils;
import com.gregtechceu.gtceu.common.machine.multiblock.part.DiodePartMachine;
import com.gregtechceu.gtceu.common.machine.multiblock.part.EnergyHatchPartMachine;
import com.gregtechceu.gtceu.utils.FormattingUtil;

import net.minecraft.network.chat.Component;

/**
 * 机器定义类。
 *
 * <p>本模组的机器定义都在此集中注册。</p>
 */
public class AGMachines {

    // ==================== ME 能源仓 ====================

    public static MachineDefinition[] ME_ENERGY_INPUT_HATCH;
    /**
     * Output hatches go through the mod's own tiered helper with the MEEnergyHatchBlock factory.
     * The input hatches use the GregTech helper instead. Both cover ALL_TIERS and build machines
     * with two amps.
     */
    public static MachineDefinition[] ME_ENERGY_OUTPUT_HATCH;

    /**
     * A single definition, registered through the single-tier helper with tier argument 6. Its
     * abilities cover both substation input and output, and its tooltip states that part sharing
     * is disabled.
     */
    public static MachineDefinition ME_POWER_SUBSTATION_STORAGE_BUS;

    /**
     * One diode definition per tier, each built from the ME diode machine class.
     */
    public static MachineDefinition[] ME_DIODE;

    static {
        // Set first so every machine registered below lands in the mod's creative tab. The hatch
        // tooltips compute capacity with getHatchEnergyCapacity(tier, 2), the same amperage of 2
        // passed to the machine constructor. Changing one of these without the other makes the
        // tooltip disagree with the machine.
        AppliedGreg.REGISTRATE.creativeModeTab(() -> AppliedGreg.TAB);

        // ME Energy Hatch — 能源输入仓
        ME_ENERGY_INPUT_HATCH = GTMachineUtils.registerTieredMachines(
                AppliedGreg.REGISTRATE,
                "me_energy_input_hatch",
                (holder, tier) -> new MEEnergyHatchPartMachine(holder, tier, IO.IN, 2),
                (tier, builder) -> builder
                        .rotationState(RotationState.ALL)
                        .langValue(GTValues.VNF[tier] + " ME Energy Hatch")
                        .modelProperty(GTMachineModelProperties.IS_FORMED, false)
                        .abilities(PartAbility.INPUT_ENERGY)
                        .tooltips(
                                Component.m_237110_("gtceu.universal.tooltip.voltage_in",
                                        FormattingUtil.formatNumbers(GTValues.V[tier]), GTValues.VNF[tier]),
                                Component.m_237110_("gtceu.universal.tooltip.amperage_in", 2),
                                Component.m_237110_("gtceu.universal.tooltip.energy_storage_capacity",
                                        FormattingUtil.formatNumbers(EnergyHatchPartMachine.getHatchEnergyCapacity(tier, 2))),
                                Component.m_237115_("tooltip.applied_greg.me_energy_input_hatch")
                        )
                        .overlayTieredHullModel(AppliedGreg.makeId("block/machine/part/me_energy_input_hatch"))
                        .register(),
                GTMachineUtils.ALL_TIERS);

        // ME Dynamo Hatch — 能源输出仓
        ME_ENERGY_OUTPUT_HATCH = AGMachineUtils.registerTieredMachines(AppliedGreg.REGISTRATE,
                "me_energy_output_hatch",
                (holder, tier) -> new MEEnergyHatchPartMachine(holder, tier, IO.OUT, 2),
                MEEnergyHatchBlock::new,
                (tier, builder) -> builder
                        .rotationState(RotationState.ALL)
                        .langValue(GTValues.VNF[tier] + " ME Dynamo Hatch")
                        .modelProperty(GTMachineModelProperties.IS_FORMED, false)
                        .abilities(PartAbility.OUTPUT_ENERGY)
                        .tooltips(
                                Component.m_237110_("gtceu.universal.tooltip.voltage_out",
                                        FormattingUtil.formatNumbers(GTValues.V[tier]), GTValues.VNF[tier]),
                                Component.m_237110_("gtceu.universal.tooltip.amperage_out", 2),
                                Component.m_237110_("gtceu.universal.tooltip.energy_storage_capacity",
                                        FormattingUtil.formatNumbers(EnergyHatchPartMachine.getHatchEnergyCapacity(tier, 2))),
                                Component.m_237115_("tooltip.applied_greg.me_energy_output_hatch")
                        )
                        .overlayTieredHullModel(AppliedGreg.makeId("block/machine/part/me_energy_output_hatch"))
                        .register(),
                GTMachineUtils.ALL_TIERS);

        // ME Power Substation Storage Bus — 用于能源变电站，部件不可共享
        ME_POWER_SUBSTATION_STORAGE_BUS = AGMachineUtils.registerSingleTieredMachines(
                AppliedGreg.REGISTRATE,
                "me_power_substation_storage_bus",
                MESubstationStorageBusPartMachine::new,
                (tier, builder) -> builder
                        .rotationState(RotationState.ALL)
                        .langValue("ME Power Substation Storage Bus")
                        .modelProperty(GTMachineModelProperties.IS_FORMED, false)
                        .abilities(PartAbility.SUBSTATION_INPUT_ENERGY, PartAbility.SUBSTATION_OUTPUT_ENERGY)
                        .tooltips(
                                Component.m_237115_("tooltip.applied_greg.me_power_substation_storage_bus"),
                                Component.m_237115_("gtceu.part_sharing.disabled")
                        )
                        .overlayTieredHullModel(AppliedGreg.makeId("block/machine/part/me_power_substation_storage_bus"))
                        .register(),
                6);

        // The default model state shows the output direction and the one-amp mode, matching the
        // machine's initial io value of out. The machine later flips IS_DIODE_OUT when its mode
        // changes. The tooltip amperage limit is read from DiodePartMachine.MAX_AMPS, so it
        // follows the parent class.
        ME_DIODE = GTMachineUtils.registerTieredMachines(AppliedGreg.REGISTRATE, "me_diode",
                MEDiodePartMachine::new,
                (tier, builder) -> builder
                        .rotationState(RotationState.ALL)
                        .langValue(GTValues.VNF[tier] + " ME Diode")
                        .modelProperty(GTMachineModelProperties.IS_FORMED, false)
                        .modelProperty(AGMachineModelProperties.IS_DIODE_OUT, true)
                        .modelProperty(GTMachineModelProperties.DIODE_AMP_MODE, DiodePartMachine.AmpMode.MODE_1A)
                        .abilities(PartAbility.PASSTHROUGH_HATCH)
                        .tooltips(
                                Component.m_237115_("applied_greg.machine.me_diode.tooltip_general"),
                                Component.m_237115_("applied_greg.machine.me_diode.change_mod"),
                                Component.m_237115_("gtceu.machine.diode.tooltip_starts_at"),
                                Component.m_237110_("gtceu.universal.tooltip.voltage_in_out",
                                        FormattingUtil.formatNumbers(GTValues.V[tier]), GTValues.VNF[tier]),
                                Component.m_237110_("gtceu.universal.tooltip.amperage_in_out_till",
                                        DiodePartMachine.MAX_AMPS)
                        )
                        .model(AGMachineModels.createMEDiodeModel())
                        .register(),
                GTMachineUtils.ALL_TIERS);
    }

    /**
     * Calling this static method initializes the class if that has not happened yet, which runs
     * the static block above. Class initialization happens only once, so repeated calls register
     * nothing new.
     */
    public static void init(){

    }
}
