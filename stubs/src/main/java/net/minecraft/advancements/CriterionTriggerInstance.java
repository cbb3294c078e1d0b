// Stand-in for Minecraft's CriterionTriggerInstance: one configured advancement criterion (trigger id and conditions).
package net.minecraft.advancements;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public interface CriterionTriggerInstance {
    /** getCriterion() */
    ResourceLocation m_7294_();

    /** serializeToJson(): the criterion's conditions. */
    JsonObject m_7683_();
}
