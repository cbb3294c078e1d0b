// Stand-in for CC:Tweaked's IComputerAccess: the computer a peripheral is attached to.
package dan200.computercraft.api.peripheral;

public interface IComputerAccess {
    void queueEvent(String event, Object... arguments);

    /** a peripheral on the computer's network by name, or null */
    IPeripheral getAvailablePeripheral(String name);
}
