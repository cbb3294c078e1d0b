// Stand-in for JEI's IGuiHandlerRegistration: where plugins add screen handlers (none are called here).
package mezz.jei.api.registration;

public interface IGuiHandlerRegistration {
}
