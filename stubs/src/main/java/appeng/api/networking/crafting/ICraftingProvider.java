// Stand-in for AE2's ICraftingProvider: a grid service that offers crafting patterns (marker here).
package appeng.api.networking.crafting;

public interface ICraftingProvider {
}
