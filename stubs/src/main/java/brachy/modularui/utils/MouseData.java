// Stand-in for ModularUI's MouseData: a mouse button press with the modifier keys held (no keys are held here).
package brachy.modularui.utils;

public record MouseData(int mouseButton, boolean shift, boolean ctrl) {
    public static MouseData create(int mouseButton) {
        return new MouseData(mouseButton, false, false);
    }
}
