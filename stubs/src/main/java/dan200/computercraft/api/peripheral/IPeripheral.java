// Stand-in for CC:Tweaked's IPeripheral: a block a computer can use; its public @LuaFunction methods are its Lua API.
package dan200.computercraft.api.peripheral;

public interface IPeripheral {
    String getType();

    default void attach(IComputerAccess computer) {
    }

    default void detach(IComputerAccess computer) {
    }

    boolean equals(IPeripheral other);

    /** the object this peripheral is for, where it has one */
    default Object getTarget() {
        return null;
    }
}
