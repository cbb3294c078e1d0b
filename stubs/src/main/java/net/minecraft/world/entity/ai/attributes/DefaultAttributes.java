// Stand-in for Minecraft's DefaultAttributes: the attribute supplier of each living entity type: the one a mod gave
// through EntityAttributeCreationEvent, else the vanilla one, plus what EntityAttributeModificationEvent added.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.ForgeHooks;

/**
 * Suppliers are kept for only four entity types, far fewer than the game has, so most types get
 * null here unless Forge supplies one.
 */
public class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = Map.of(
            EntityType.f_20532_, LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0D).m_22268_(Attributes.f_22279_, 0.1D)
                    .m_22266_(Attributes.f_22283_).m_22265_(),
            EntityType.f_20510_, Mob.m_21552_().m_22268_(Attributes.f_22276_, 10.0D).m_22268_(Attributes.f_22279_, 0.25D).m_22265_(),
            EntityType.f_20557_, Mob.m_21552_().m_22268_(Attributes.f_22276_, 10.0D).m_22268_(Attributes.f_22279_, 0.2D).m_22265_(),
            EntityType.f_20565_, Mob.m_21552_().m_22268_(Attributes.f_22276_, 200.0D).m_22265_());

    /** getSupplier(EntityType) */
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier base = ForgeHooks.getAttributesView().getOrDefault(type, SUPPLIERS.get(type));
        Map<Attribute, Double> added = ForgeHooks.ATTRIBUTE_ADDITIONS.get(type);
        if (added == null || added.isEmpty()) return base;
        AttributeSupplier.Builder builder = base == null ? LivingEntity.m_21183_() : new AttributeSupplier.Builder(base);
        added.forEach(builder::m_22268_);
        return builder.m_22265_();
    }
}
