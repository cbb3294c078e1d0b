// Stand-in for CC:Tweaked's ForgeComputerCraftAPI: the registered peripheral providers; getPeripheral asks them in
// order (as a computer next to the block would), callLuaFunction calls a peripheral's @LuaFunction by its Lua name
// as a computer would (Lua numbers converted, main-thread tasks run at once).
package dan200.computercraft.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.IPeripheralProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public final class ForgeComputerCraftAPI {
    private static final List<IPeripheralProvider> PROVIDERS = new CopyOnWriteArrayList<>();

    private ForgeComputerCraftAPI() {}

    public static void registerPeripheralProvider(IPeripheralProvider provider) {
        PROVIDERS.add(provider);
    }

    /** the first peripheral a provider gives for this block side, or null */
    public static IPeripheral getPeripheral(Level level, BlockPos pos, Direction side) {
        for (IPeripheralProvider provider : PROVIDERS) {
            IPeripheral p = provider.getPeripheral(level, pos, side).orElse(null);
            if (p != null) return p;
        }
        return null;
    }

    /** calls the peripheral's Lua function; a waiting result (pullEvent) comes back unresumed */
    public static MethodResult callLuaFunction(IPeripheral peripheral, IComputerAccess computer, String name, Object... args) throws LuaException {
        Method method = null;
        for (Method m : peripheral.getClass().getMethods()) {
            LuaFunction f = m.getAnnotation(LuaFunction.class);
            if (f != null && (f.value().length == 0 ? m.getName().equals(name) : Arrays.asList(f.value()).contains(name))) method = m;
        }
        if (method == null || Modifier.isStatic(method.getModifiers())) throw new LuaException("No such method " + name);
        // The task runs at once on the calling thread and its values come back directly, unlike
        // CC:Tweaked, which queues it for the server thread and makes the computer wait for the
        // result.
        ILuaContext context = task -> MethodResult.of(task.execute());
        Type[] types = method.getGenericParameterTypes();
        Object[] call = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == ILuaContext.class) call[i] = context;
            else if (types[i] == IComputerAccess.class) call[i] = computer;
            else call[i] = convert(next < args.length ? args[next++] : null, types[i]);
        }
        try {
            // The method is invoked directly on the calling thread even when its @LuaFunction sets
            // mainThread, whereas CC:Tweaked runs such functions on the server thread.
            Object r = method.invoke(peripheral, call);
            return r instanceof MethodResult mr ? mr : r instanceof Object[] arr ? MethodResult.of(arr) : MethodResult.of(r);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof LuaException le) throw le;
            throw new LuaException(String.valueOf(e.getCause()));
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new LuaException("Bad arguments for " + name + ": " + e.getMessage());
        }
    }

    private static Object convert(Object v, Type type) throws LuaException {
        if (type instanceof ParameterizedType pt && pt.getRawType() == Optional.class)
            return v == null ? Optional.empty() : Optional.of(convert(v, pt.getActualTypeArguments()[0]));
        if (v == null) {
            if (type instanceof Class<?> c && c.isPrimitive()) throw new LuaException("Expected a value, got nil");
            return null;
        }
        if (v instanceof Number n) {
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
        }
        if (type == String.class && !(v instanceof String)) throw new LuaException("Expected string, got " + v);
        return v;
    }
}
