// Stand-in for AE2's IPart: a part mounted on one side of a part host (cable bus).
package appeng.api.parts;

public interface IPart {
}
