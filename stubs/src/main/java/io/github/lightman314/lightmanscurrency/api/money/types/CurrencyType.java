// Stand-in for Lightman's Currency's CurrencyType: a kind of money, named by its type id.
package io.github.lightman314.lightmanscurrency.api.money.types;

import net.minecraft.resources.ResourceLocation;

public abstract class CurrencyType {
    private final ResourceLocation type;

    protected CurrencyType(ResourceLocation type) {
        this.type = type;
    }

    public ResourceLocation getType() {
        return type;
    }
}
