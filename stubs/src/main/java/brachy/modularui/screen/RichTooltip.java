// Stand-in for ModularUI's RichTooltip: the lines of a widget's tooltip.
package brachy.modularui.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class RichTooltip {
    private final List<Component> lines = new ArrayList<>();

    public RichTooltip addLine(Component line) {
        lines.add(line);
        return this;
    }
}
