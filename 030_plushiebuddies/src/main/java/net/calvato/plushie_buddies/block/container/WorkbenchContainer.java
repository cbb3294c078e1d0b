/*
 * Runs a four-input, one-output crafting menu backed by a block. Any change to the four-slot input
 * container runs m_6199_, which rebuilds the list of matching WORKBENCH recipes only when the
 * inputs actually changed and all four slots hold items. A recipe is chosen by index through
 * m_6366_, and setupResultSlot then fills the result slot from it. Taking the result, including by
 * shift-click, takes one item from each input, recomputes the result and plays a sound at most
 * once per game tick. The selected index, the recipe list and the input snapshots are shared state
 * kept in step by these methods.
 */
package net.calvato.plushie_buddies.block.container;

import com.google.common.collect.Lists;

import java.util.List;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.calvato.plushie_buddies.block.ModBlocks;
import net.calvato.plushie_buddies.recipe.ModRecipeTypes;
import net.calvato.plushie_buddies.recipe.WorkbenchRecipe;

public class WorkbenchContainer extends AbstractContainerMenu{
    /**
     * Menu slot layout, with END values exclusive: inputs 0–3, result 4, player inventory 5–31,
     * hotbar 32–40; m_7648_ uses the same numbers literally.
     */
    public static final int INPUT_SLOT_START = 0;
    public static final int INPUT_SLOT_END = 4;
    public static final int RESULT_SLOT = 4;
    private static final int INV_SLOT_START = 5;
    private static final int INV_SLOT_END = 32;
    private static final int HOTBAR_SLOT_START = 32;
    private static final int HOTBAR_SLOT_END = 41;
    private final ContainerLevelAccess access;
    /**
     * A value of -1 means no recipe is selected, which isValidRecipeIndex rejects.
     */
    private final DataSlot selectedRecipeIndex;
    private final Level level;
    private List<WorkbenchRecipe> recipes = Lists.newArrayList();
    /**
     * Copies of the last seen input stacks; m_6199_ compares against them so the recipe list is
     * rebuilt only on a real change.
     */
    private ItemStack input = ItemStack.f_41583_;
    private ItemStack input1 = ItemStack.f_41583_;
    private ItemStack input2 = ItemStack.f_41583_;
    private ItemStack input3 = ItemStack.f_41583_;
    /**
     * Game time of the last craft sound, so several results taken in the same tick play one sound.
     */
    long lastSoundTime;
    final Slot inputSlot;
    final Slot inputSlot1;
    final Slot inputSlot2;
    final Slot inputSlot3;
    final Slot resultSlot;
    /**
     * Starts as a no-op; registerUpdateListener replaces it, so only one listener is held at a
     * time.
     */
    Runnable slotUpdateListener = () -> {
    };
    /**
     * On every change the recipe list is refreshed first, so the listener already sees the new
     * recipes.
     */
    public final Container container = new SimpleContainer(4) {
        public void m_6596_() {
            super.m_6596_();
            WorkbenchContainer.this.m_6199_(this);
            WorkbenchContainer.this.slotUpdateListener.run();
        }
    };
    final ResultContainer resultContainer = new ResultContainer();

    public WorkbenchContainer(int pContainerId, Inventory pPlayerInventory) {
        // Form used by the registered MenuType; it passes ContainerLevelAccess.f_39287_ instead of
        // a real block access.
        this(pContainerId, pPlayerInventory, ContainerLevelAccess.f_39287_);
    }

    public WorkbenchContainer(int pContainerId, Inventory pPlayerInventory, ContainerLevelAccess pAccess) {
        super(ModContainers.WORKBENCH_CONTAINER.get(), pContainerId);
        this.selectedRecipeIndex = DataSlot.m_39401_();
        this.access = pAccess;
        this.level = pPlayerInventory.f_35978_.m_9236_();
        // Inputs sit in a 2-1-2 arrangement: two stacked at x 20, then two side by side at y 53.
        this.inputSlot = this.m_38897_(new Slot(this.container, 0, 20, 15));
        this.inputSlot1 = this.m_38897_(new Slot(this.container, 1, 20, 34));
        this.inputSlot2 = this.m_38897_(new Slot(this.container, 2, 9, 53));
        this.inputSlot3 = this.m_38897_(new Slot(this.container, 3, 29, 53));
        // Refuses any stack placed by hand, so the slot only ever holds what setupResultSlot puts
        // there.
        this.resultSlot = this.m_38897_(new Slot(this.resultContainer, 0, 143, 33) {
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            public void m_142406_(Player pPlayer, ItemStack pStack) {
                pStack.m_41678_(pPlayer.m_9236_(), pPlayer, pStack.m_41613_());
                WorkbenchContainer.this.resultContainer.m_58395_(pPlayer, this.getRelevantItems());
                // Each input loses exactly one item on every take, whatever the recipe.
                WorkbenchContainer.this.inputSlot.m_6201_(1);
                WorkbenchContainer.this.inputSlot1.m_6201_(1);
                WorkbenchContainer.this.inputSlot2.m_6201_(1);
                WorkbenchContainer.this.inputSlot3.m_6201_(1);
                // Recomputes the output from the reduced inputs; if a slot ran empty this clears
                // the result and the recipe list.
                WorkbenchContainer.this.setupResultSlot();
                // Compares game time so that taking many results in one tick, as in a shift-click
                // loop, plays the sound once.
                pAccess.m_39292_((gameLevel, blockPos) -> {
                    long l = gameLevel.m_46467_();
                    if (WorkbenchContainer.this.lastSoundTime != l) {
                        gameLevel.m_5594_(null, blockPos, SoundEvents.f_12494_, SoundSource.BLOCKS, 1.0F, 1.0F);
                        WorkbenchContainer.this.lastSoundTime = l;
                    }

                });
                super.m_142406_(pPlayer, pStack);
            }

            private List<ItemStack> getRelevantItems() {
                return List.of(WorkbenchContainer.this.inputSlot.m_7993_(), WorkbenchContainer.this.inputSlot1.m_7993_(), WorkbenchContainer.this.inputSlot2.m_7993_(), WorkbenchContainer.this.inputSlot3.m_7993_());
            }
        });

        // Player inventory slots 9–35 in three rows of nine, e.g. k 1, l 2 gives inventory slot 20
        // at x 44, y 102.
        for(int k = 0; k < 3; ++k) {
            for(int l = 0; l < 9; ++l) {
                this.m_38897_(new Slot(pPlayerInventory, l + k * 9 + 9, 8 + l * 18, 84 + k * 18));
            }
        }

        // Hotbar inventory slots 0–8 along the row at y 142.
        for(int i1 = 0; i1 < 9; ++i1) {
            this.m_38897_(new Slot(pPlayerInventory, i1, 8 + i1 * 18, 142));
        }

        this.m_38895_(this.selectedRecipeIndex);
    }

    public int getSelectedRecipeIndex() {
        return this.selectedRecipeIndex.m_6501_();
    }

    public List<WorkbenchRecipe> getRecipes() {
        return this.recipes;
    }

    public int getNumRecipes() {
        return this.recipes.size();
    }

    /**
     * True only when all four inputs hold items and at least one recipe matches.
     */
    public boolean hasInputItem() {
        return this.inputSlot.m_6657_() && this.inputSlot1.m_6657_() && this.inputSlot2.m_6657_() && this.inputSlot3.m_6657_() && !this.recipes.isEmpty();
    }

    public boolean m_6875_(Player pPlayer) {
        return m_38889_(this.access, pPlayer, ModBlocks.Workbench.get());
    }

    /**
     * An out-of-range id is ignored, yet the click is still reported as handled.
     */
    public boolean m_6366_(Player pPlayer, int pId) {
        if (this.isValidRecipeIndex(pId)) {
            this.selectedRecipeIndex.m_6422_(pId);
            this.setupResultSlot();
        }

        return true;
    }

    private boolean isValidRecipeIndex(int pRecipeIndex) {
        return pRecipeIndex >= 0 && pRecipeIndex < this.recipes.size();
    }

    public void m_6199_(Container pInventory) {
        ItemStack itemstack = this.inputSlot.m_7993_();
        ItemStack itemstack1 = this.inputSlot1.m_7993_();
        ItemStack itemstack2 = this.inputSlot2.m_7993_();
        ItemStack itemstack3 = this.inputSlot3.m_7993_();
        // A change in any one of the four stacks triggers a full recipe rebuild.
        if (!ItemStack.m_41728_(itemstack, this.input) || !ItemStack.m_41728_(itemstack1, this.input1) || !ItemStack.m_41728_(itemstack2, this.input2) || !ItemStack.m_41728_(itemstack3, this.input3)) {
            this.input = itemstack.m_41777_();
            this.input1 = itemstack1.m_41777_();
            this.input2 = itemstack2.m_41777_();
            this.input3 = itemstack3.m_41777_();
            this.setupRecipeList(pInventory);
        }

    }

    private void setupRecipeList(Container pContainer) {
        ItemStack itemStack = this.inputSlot.m_7993_();
        ItemStack itemStack1 = this.inputSlot1.m_7993_();
        ItemStack itemStack2 = this.inputSlot2.m_7993_();
        ItemStack itemStack3 = this.inputSlot3.m_7993_();
        // Recipes are looked up only when all four slots are filled; with any slot empty the list,
        // selection and result are reset.
        if (!itemStack.m_41619_() && !itemStack1.m_41619_() && !itemStack2.m_41619_() && !itemStack3.m_41619_()) {
            List<WorkbenchRecipe> previous = this.recipes;
            this.recipes = this.level.m_7465_().m_44056_(ModRecipeTypes.WORKBENCH.get(), pContainer, this.level);
            // The selection and result stay only while the same recipes match, as when taking a
            // result just lowers the counts.
            if (!this.recipes.equals(previous)) {
                this.selectedRecipeIndex.m_6422_(-1);
                this.resultSlot.m_5852_(ItemStack.f_41583_);
            }
        } else {
            // clear() empties the same list object returned by getRecipes, so earlier callers see
            // it empty too.
            this.recipes.clear();
            this.selectedRecipeIndex.m_6422_(-1);
            this.resultSlot.m_5852_(ItemStack.f_41583_);
        }

    }

    /**
     * Falls back to clearing the result and rebuilding the list when the selection is invalid,
     * e.g. index 2 with only two recipes, or when the output fails the m_246617_ check or an input
     * is empty.
     */
    void setupResultSlot() {
        if (!this.recipes.isEmpty() && this.isValidRecipeIndex(this.selectedRecipeIndex.m_6501_())) {
            WorkbenchRecipe workbenchRecipe = this.recipes.get(this.selectedRecipeIndex.m_6501_());
            ItemStack itemstack = workbenchRecipe.m_5874_(this.container, this.level.m_9598_());
            if (itemstack.m_246617_(this.level.m_246046_()) && this.inputSlot.m_6657_() && this.inputSlot1.m_6657_() && this.inputSlot2.m_6657_() && this.inputSlot3.m_6657_()) {
                this.resultContainer.m_6029_(workbenchRecipe);
                this.resultSlot.m_5852_(itemstack);
            } else {
                this.resultSlot.m_5852_(ItemStack.f_41583_);
                this.setupRecipeList(this.container);
            }
        } else {
            this.resultSlot.m_5852_(ItemStack.f_41583_);
            this.setupRecipeList(this.container);
        }

        this.m_38946_();
    }

    public MenuType<?> m_6772_() {
        return ModContainers.WORKBENCH_CONTAINER.get();
    }

    public void registerUpdateListener(Runnable pListener) {
        this.slotUpdateListener = pListener;
    }

    /**
     * Excludes the result slot from this check so its output is never gathered into other stacks.
     */
    public boolean m_5882_(ItemStack pStack, Slot pSlot) {
        return pSlot.f_40218_ != this.resultContainer && super.m_5882_(pStack, pSlot);
    }

    /**
     * Shift-click handler: the result goes to player slots 5–40, inputs go to player slots, and
     * player slots go to inputs 0–3; an empty return stops further moves.
     */
    public ItemStack m_7648_(Player player, int index) {
        ItemStack itemstack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stackInSlot = slot.m_7993_();
            itemstack = stackInSlot.m_41777_();
            if (index == 4) {
                // The output item's m_7836_ hook runs before the stack leaves the result slot.
                stackInSlot.m_41720_().m_7836_(stackInSlot, player.m_9236_(), player);

                if (!this.m_38903_(stackInSlot, 5, 41, true)) {
                    return ItemStack.f_41583_;
                }

                slot.m_40234_(stackInSlot, itemstack);
            } else if (index >= 0 && index < 4) {
                if (!this.m_38903_(stackInSlot, 5, 41, false)) {
                    return ItemStack.f_41583_;
                }
            } else if (index >= 5 && index < 41) {
                if (!this.m_38903_(stackInSlot, 0, 4, false)) {
                    return ItemStack.f_41583_;
                }
            }

            if (stackInSlot.m_41619_()) {
                slot.m_269060_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }

            // If no item moved, returning empty ends the shift-click loop.
            if (stackInSlot.m_41613_() == itemstack.m_41613_()) {
                return ItemStack.f_41583_;
            }


            // For the result slot this runs the take logic above, so a shift-click also consumes
            // inputs and recomputes the result.
            slot.m_142406_(player, stackInSlot);
            this.m_38946_();
        }

        return itemstack;
    }

    public void m_6877_(Player pPlayer) {
        super.m_6877_(pPlayer);
        // Drops whatever sits in the result slot so it is not kept after closing.
        this.resultContainer.m_8016_(0);
        // The input container is handed to m_150411_ inside the access callback, so what happens
        // depends on the access given to the constructor.
        this.access.m_39292_((gameLevel, blockPos) -> {
            this.m_150411_(pPlayer, this.container);
        });
    }
}
