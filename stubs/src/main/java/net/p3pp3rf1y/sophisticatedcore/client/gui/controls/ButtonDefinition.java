// Stand-in for Sophisticated Core's ButtonDefinition: a settings button; a Toggle steps through values of T.
package net.p3pp3rf1y.sophisticatedcore.client.gui.controls;

import java.util.List;

public class ButtonDefinition {
    public static class Toggle<T> extends ButtonDefinition {
        private final List<T> values;

        public Toggle(List<T> values) {
            this.values = List.copyOf(values);
        }
    }
}
