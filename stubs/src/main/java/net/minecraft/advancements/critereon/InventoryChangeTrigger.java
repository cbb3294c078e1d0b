// Stand-in for Minecraft's InventoryChangeTrigger: the "inventory_changed" advancement trigger and its instances.
package net.minecraft.advancements.critereon;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;

/**
 * Writes each item predicate's JSON into an "items" array under the inventory_changed id; with no
 * predicates the conditions object stays empty.
 */
public class InventoryChangeTrigger {
    static final ResourceLocation ID = new ResourceLocation("inventory_changed");

    public static class TriggerInstance implements CriterionTriggerInstance {
        private final List<ItemPredicate> predicates;

        public TriggerInstance(ItemPredicate... predicates) {
            this.predicates = List.of(predicates);
        }

        /** hasItems(ItemPredicate...) */
        public static TriggerInstance m_43197_(ItemPredicate... predicates) {
            return new TriggerInstance(predicates);
        }

        @Override
        public ResourceLocation m_7294_() {
            return ID;
        }

        @Override
        public JsonObject m_7683_() {
            JsonObject json = new JsonObject();
            if (!predicates.isEmpty()) {
                JsonArray items = new JsonArray();
                predicates.forEach(p -> items.add(p.m_45048_()));
                json.add("items", items);
            }
            return json;
        }
    }
}
