/*
 * Holds phone model definitions keyed by id, in registration order: CLASSIC first, then five shell
 * models from the static block, all sharing STANDARD_SCREEN. register validates and stores each
 * definition, lookups by id fall back to CLASSIC, and a stack's selected id is read and written
 * under STACK_TAG.
 */
package com.syvatro.newphone.phone.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class PhoneModelRegistry {
    public static final String STACK_TAG = "NewPhoneModel";
    /**
     * Static fields initialise top to bottom, so this map must be declared above CLASSIC, whose
     * register call would otherwise meet a null map.
     */
    private static final Map<String, PhoneModelDefinition> MODELS = new LinkedHashMap<>();

    /**
     * Declared before CLASSIC for the same reason, since a later declaration would leave CLASSIC's
     * screen null.
     */
    public static final PhoneModelDefinition.ScreenSurface STANDARD_SCREEN =
            new PhoneModelDefinition.ScreenSurface(
                    3.0376F, 9.3992F,
                    6.9624F, 17.504F,
                    0.681F);

    public static final PhoneModelDefinition CLASSIC = register(new PhoneModelDefinition(
            "classic", "Classic", "Graphite",
            resource("item/z_phone"), resource("item/syvatro_phone_2_atlas"),
            resource("textures/phone/classic/preview.png"),
            resource("textures/gui/phone/zphone_classic_frame.png"), STANDARD_SCREEN));

    static {
        shell("model_01", "Model 01", "Navy / Gold");
        shell("model_02", "Model 02", "Mint");
        shell("model_03", "Model 03", "Pearl / Silver");
        shell("model_04", "Model 04", "Cream / Orange");
        shell("model_05", "Model 05", "Forest / Olive");
    }

    private PhoneModelRegistry() {}

    private static void shell(String id, String name, String finish) {
        // For model_01 the model and atlas become newphone:phone/model_01/phone and
        // newphone:phone/model_01/atlas, and both textures sit under textures/phone/model_01/.
        register(new PhoneModelDefinition(id, name, finish,
                resource("phone/" + id + "/phone"),
                resource("phone/" + id + "/atlas"),
                resource("textures/phone/" + id + "/preview.png"),
                resource("textures/phone/" + id + "/frame.png"), STANDARD_SCREEN));
    }

    private static PhoneModelDefinition register(PhoneModelDefinition definition) {
        // The id pattern is checked first, so an invalid id is never inserted. putIfAbsent then
        // rejects a second use of an id and leaves the first definition in place.
        if (!definition.id().matches("[a-z0-9_]{1,32}")
                || MODELS.putIfAbsent(definition.id(), definition) != null) {
            throw new IllegalArgumentException(
                    "Invalid or duplicate phone model: " + definition.id());
        }
        return definition;
    }

    public static List<PhoneModelDefinition> all() { return List.copyOf(MODELS.values()); }
    public static Optional<PhoneModelDefinition> find(String id) {
        return Optional.ofNullable(MODELS.get(id));
    }
    /** Unknown identifiers fall back to the classic model. */
    public static PhoneModelDefinition get(String id) {
        return find(id).orElse(CLASSIC);
    }

    public static PhoneModelDefinition fromStack(ItemStack stack) {
        return stack == null || !stack.m_41782_() ? CLASSIC
                : get(stack.m_41783_().m_128461_(STACK_TAG));
    }

    public static void applyToStack(ItemStack stack, String id) {
        // Unknown ids are mapped to classic first, and classic takes the m_41749_ branch. Other
        // ids are written only when they differ from the stored value, so reselecting a model
        // leaves the stack unchanged.
        String selected = get(id).id();
        if (selected.equals(CLASSIC.id())) {
            stack.m_41749_(STACK_TAG);
        } else if (!stack.m_41782_() || !selected.equals(
                stack.m_41783_().m_128461_(STACK_TAG))) {
            stack.m_41784_().m_128359_(STACK_TAG, selected);
        }
    }

    private static ResourceLocation resource(String path) {
        return new ResourceLocation("newphone", path);
    }
}
