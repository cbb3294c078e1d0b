/*
 * Maps each pairing of a phone model and a case style to a case frame texture, built once when the
 * class loads.
 */
package com.syvatro.newphone.phone.model;

import com.syvatro.newphone.PhoneCaseStyle;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class PhoneCaseTextures {
    private static final Map<String, ResourceLocation> FRAMES = createFrames();

    private PhoneCaseTextures() {}

    public static ResourceLocation frame(String model, PhoneCaseStyle style) {
        // No case means no frame. An unknown model id resolves through PhoneModelRegistry.get to
        // the classic model's frames.
        if (style == null || style == PhoneCaseStyle.NONE) {
            return null;
        }
        return FRAMES.get(PhoneModelRegistry.get(model).id() + "/" + style.id());
    }

    private static Map<String, ResourceLocation> createFrames() {
        Map<String, ResourceLocation> frames = new HashMap<>();
        for (PhoneModelDefinition model : PhoneModelRegistry.all()) {
            for (PhoneCaseStyle style : PhoneCaseStyle.values()) {
                if (style == PhoneCaseStyle.NONE) {
                    continue;
                }
                // For model_02 and a style with id s this yields
                // newphone:textures/gui/phone/cases/model_02/s.png. Only models registered when
                // this class loads are included.
                String key = model.id() + "/" + style.id();
                frames.put(key, new ResourceLocation("newphone",
                        "textures/gui/phone/cases/" + key + ".png"));
            }
        }
        return Map.copyOf(frames);
    }
}
