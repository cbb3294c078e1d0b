// Stand-in for CC:Tweaked's ILuaContext: runs a task on the server thread for the calling computer.
package dan200.computercraft.api.lua;

public interface ILuaContext {
    MethodResult executeMainThreadTask(ILuaTask task) throws LuaException;
}
