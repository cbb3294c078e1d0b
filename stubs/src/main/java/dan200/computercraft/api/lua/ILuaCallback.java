// Stand-in for CC:Tweaked's ILuaCallback: what a method does once the event it waits for arrives.
package dan200.computercraft.api.lua;

@FunctionalInterface
public interface ILuaCallback {
    MethodResult resume(Object[] args) throws LuaException;
}
