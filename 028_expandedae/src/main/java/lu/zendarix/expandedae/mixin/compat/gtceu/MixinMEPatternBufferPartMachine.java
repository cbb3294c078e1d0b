/*
 * Adds a pattern-multiply button to GTCEu's ME pattern buffer panel, applied only when gtceu is
 * loaded. When the panel builder is produced, a server-synced action named eae_modify_patterns is
 * registered and a button is appended to the left configurator column. A click computes a signed
 * multiplier on the client and sends it through that action. The server handler then rewrites the
 * non-empty slots of the buffer's internal pattern inventory using PatternHelper.modifyPatterns.
 * The class also returns itself as the block entity used for highlighting.
 */
package lu.zendarix.expandedae.mixin.compat.gtceu;

import appeng.api.inventories.InternalInventory;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.helpers.patternprovider.PatternContainer;

import brachy.modularui.factory.PosGuiData;
import brachy.modularui.screen.RichTooltip;
import brachy.modularui.screen.UISettings;
import brachy.modularui.utils.MouseData;
import brachy.modularui.value.sync.PanelSyncManager;
import brachy.modularui.widgets.ButtonWidget;
import brachy.modularui.widgets.layout.Flow;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.machine.feature.IDataStickInteractable;
import com.gregtechceu.gtceu.api.machine.mui.MachineUIPanelBuilder;
import com.gregtechceu.gtceu.api.machine.trait.notifiable.NotifiableItemStackHandler;
import com.gregtechceu.gtceu.integration.ae2.machine.MEBusPartMachine;
import com.gregtechceu.gtceu.integration.ae2.machine.MEPatternBufferPartMachine;

import java.util.function.Consumer;

import lu.zendarix.expandedae.api.misc.PatternHelper;
import lu.zendarix.expandedae.api.patternprovider.IHighlightable;
import lu.zendarix.expandedae.definition.ExpLang;
import lu.zendarix.expandedae.xmod.gtceu.ExpGtceu;
import lu.zendarix.mixinloadconditions.LoadCondition;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@LoadCondition(loadIf = "gtceu")
@Mixin(value = MEPatternBufferPartMachine.class, remap = false)
public abstract class MixinMEPatternBufferPartMachine extends MEBusPartMachine implements ICraftingProvider, PatternContainer, IDataStickInteractable, IHighlightable {

    /**
     * The buffer's own pattern storage, shadowed so the server handler can replace stored patterns
     * in place.
     */
    @Shadow @Final private InternalInventory internalPatternInventory;

    public MixinMEPatternBufferPartMachine(BlockEntityCreationInfo info, IO io, NotifiableItemStackHandler inventory) {
        super(info, io, inventory);
    }

    /**
     * Runs at return so the finished builder is available from cir and the action is registered on
     * the same sync manager the button uses.
     */
    @Inject(method = "getPanelBuilder", at = @At(value = "RETURN"))
    private void attachConfigurators(PosGuiData data, PanelSyncManager syncManager, UISettings settings, CallbackInfoReturnable<MachineUIPanelBuilder> cir) {
        syncManager.registerServerSyncedAction("eae_modify_patterns", packet -> {
            int mult = packet.m_130242_();
            // Slots that fail the check below keep their stack; the others are replaced in the
            // same slot through setItemDirect.
            for (int i = 0; i < internalPatternInventory.size(); i++) {
                ItemStack currentStack = internalPatternInventory.getStackInSlot(i);
                if (!currentStack.m_41619_()) {
                    ItemStack newStack = PatternHelper.modifyPatterns(currentStack, mult, m_58904_());
                    internalPatternInventory.setItemDirect(i, newStack);
                }
            }
        });

        MachineUIPanelBuilder builder = cir.getReturnValue();
        // Keep the existing left configurators and append the multiply button after them
        Consumer<Flow> prev = builder.leftConfigurators();
        builder.leftConfigurators(f -> {
            prev.accept(f);
            f.child(new ButtonWidget<>()
                    .size(18)
                    .overlay(ExpGtceu.MULTIPLY_OVERLAY)
                    .onMousePressed((context, button) -> {
                        MouseData mouseData = MouseData.create(button);
                        // Shift doubles, ctrl multiplies by 8 and button 1 negates: shift+ctrl
                        // with a left click gives 2*8*1 = 16, shift with button 1 gives -2, and a
                        // plain left click gives 1.
                        int mult = (mouseData.shift() ? 2 : 1) * (mouseData.ctrl() ? 8 : 1) * (button == 1 ? -1 : 1);
                        // The value travels to the eae_modify_patterns handler, whose registered
                        // name must match this one to receive it.
                        syncManager.callSyncedAction("eae_modify_patterns", buf -> buf.m_130130_(mult));
                        // Returning true reports the click as handled.
                        return true;
                    })
                    .tooltip(new RichTooltip()
                            .addLine(ExpLang.GUI_TOOLTIPS_MODIFY_PATTERNS_GT.text())
                            .addLine(ExpLang.GUI_TOOLTIPS_MODIFY_PATTERNS_HINT_GT.text())));
        });
    }

    @Override
    public BlockEntity eae$getBlockPos() {
        return this;
    }
}
