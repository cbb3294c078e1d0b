// Stand-in for ModularUI's Flow: a row or column of child widgets.
package brachy.modularui.widgets.layout;

import java.util.ArrayList;
import java.util.List;

public class Flow {
    private final List<Object> children = new ArrayList<>();

    public Flow child(Object widget) {
        children.add(widget);
        return this;
    }

    public List<Object> getChildren() {
        return children;
    }
}
