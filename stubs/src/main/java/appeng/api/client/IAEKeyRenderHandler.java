// Stand-in for AE2's IAEKeyRenderHandler: shows keys of one type in AE2's screens: their name and hover tooltip
// (nothing is drawn here).
package appeng.api.client;

import java.util.List;

import appeng.api.stacks.AEKey;

import net.minecraft.network.chat.Component;

public interface IAEKeyRenderHandler<T extends AEKey> {
    Component getDisplayName(T stack);

    List<Component> getTooltip(T stack);
}
