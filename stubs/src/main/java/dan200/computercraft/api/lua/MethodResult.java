// Stand-in for CC:Tweaked's MethodResult: the values a Lua call returns, or a wait for an event and what to do then.
package dan200.computercraft.api.lua;

public final class MethodResult {
    private final Object[] result;
    private final String filter;
    private final ILuaCallback callback;

    private MethodResult(Object[] result, String filter, ILuaCallback callback) {
        this.result = result;
        this.filter = filter;
        this.callback = callback;
    }

    public static MethodResult of(Object... values) {
        return new MethodResult(values == null ? new Object[]{null} : values, null, null);
    }

    /** waits for the next event named filter (any event if null), then resumes the callback with it */
    public static MethodResult pullEvent(String filter, ILuaCallback callback) {
        return new MethodResult(null, filter, callback);
    }

    public Object[] getResult() {
        return result;
    }

    /** what to do with the event a pullEvent waits for, or null for a plain result */
    public ILuaCallback getCallback() {
        return callback;
    }
}
