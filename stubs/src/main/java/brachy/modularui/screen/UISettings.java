// Stand-in for ModularUI's UISettings: options of an opened screen.
package brachy.modularui.screen;

public class UISettings {
}
