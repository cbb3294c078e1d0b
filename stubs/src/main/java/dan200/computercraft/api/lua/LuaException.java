// Stand-in for CC:Tweaked's LuaException: an error reported to the calling Lua program.
package dan200.computercraft.api.lua;

public class LuaException extends Exception {
    public LuaException(String message) {
        super(message);
    }
}
