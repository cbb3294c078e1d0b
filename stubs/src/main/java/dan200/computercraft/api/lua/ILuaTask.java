// Stand-in for CC:Tweaked's ILuaTask: work to run on the server thread, giving the results for Lua.
package dan200.computercraft.api.lua;

@FunctionalInterface
public interface ILuaTask {
    Object[] execute() throws LuaException;
}
