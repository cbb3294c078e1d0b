/*
 * Keeps one process-wide registry of compat modules. init reads class names from the IModCompat
 * service file on the classpath, creates those whose required mods are present, sorts them by
 * priority and keeps the ones whose shouldLoad passes in loadedCompats. The lifecycle methods then
 * pass each loader event to every loaded module in that order, and each module's exception is
 * caught and logged separately. init must run before the forwarding methods, because they iterate
 * loadedCompats, which stays empty until then.
 */
package org.galrator.ae2_additions.compat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLConstructModEvent;
import net.minecraftforge.fml.event.lifecycle.FMLDedicatedServerSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.galrator.ae2_additions.util.DebugLogger;

/**
 * 联动管理器 - 负责发现、注册和管理所有联动模块
 * 整个流程集中在这里: 发现 → 检查 → 注册 → 事件分发
 */
public class ModCompatManager {
    private static final ModCompatManager INSTANCE = new ModCompatManager();

    /**
     * Every registered module, with at most one per mod id; printStatus reports over this list.
     */
    private final List<IModCompat> allCompats = new ArrayList<>();
    /**
     * Subset of allCompats that passed shouldLoad during init, kept in priority order; every
     * forwarding method and lookup reads only this list.
     */
    private final List<IModCompat> loadedCompats = new ArrayList<>();
    /**
     * Set only after a full init pass, so a second init call returns early instead of registering
     * and listing modules twice.
     */
    private boolean initialized = false;

    private ModCompatManager() {
    }

    public static ModCompatManager getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化联动管理器
     */
    public void init() {
        if (initialized) {
            DebugLogger.warn("ModCompatManager 已初始化，跳过重复初始化");
            return;
        }

        DebugLogger.info("========================================");
        DebugLogger.info("正在初始化模组联动管理器");
        DebugLogger.info("========================================");

        // 1. 发现并注册所有联动模块
        discoverAndRegisterCompats();

        // 2. 按优先级排序
        allCompats.sort(Comparator.comparingInt(IModCompat::getPriority));

        // 3. 检查哪些模块应该加载
        for (IModCompat compat : allCompats) {
            // Filters the already sorted list, so loadedCompats keeps priority order: priority 50
            // comes before the default 100, and equal priorities keep service file order because
            // List.sort is stable.
            if (compat.shouldLoad()) {
                loadedCompats.add(compat);
                DebugLogger.info("  [✓] 已加载: {} ({})",
                    compat.getModName(), compat.getDependencyDescription());
            } else {
                DebugLogger.debug("  [ ] 未加载: {} ({})",
                    compat.getModName(), compat.getDependencyDescription());
            }
        }

        // Reached even if every module fails, since tryRegisterCompat catches its own errors.
        initialized = true;
        DebugLogger.info("========================================");
        DebugLogger.info("联动管理器初始化完成，共加载 {} 个联动", loadedCompats.size());
        DebugLogger.info("========================================");
    }

    /**
     * 发现并注册所有联动模块 (读取服务声明文件中的类名)
     */
    private void discoverAndRegisterCompats() {
        DebugLogger.debug("正在发现联动模块...");

        for (String className : loadCompatClassNames()) {
            tryRegisterCompat(className);
        }
    }

    /**
     * 注册联动模块（如果不存在）
     */
    private void registerCompatIfNotExists(IModCompat compat) {
        // Duplicates are judged by getModId rather than by class, so the first registered class
        // for a mod id wins and later ones are dropped without a log line. For a class without
        // @CompatMetadata, getModId throws here and the caller's catch skips the module.
        boolean alreadyExists = allCompats.stream()
            .anyMatch(c -> c.getModId().equals(compat.getModId()));

        if (!alreadyExists) {
            allCompats.add(compat);
            DebugLogger.debug("  注册联动模块: {}", compat.getModId());
        }
    }

    private void tryRegisterCompat(String className) {
        try {
            // Passing false loads the class without initializing it, so static initializers do not
            // run before the interface and dependency checks below.
            Class<?> rawClass = Class.forName(className, false, ModCompatManager.class.getClassLoader());
            if (!IModCompat.class.isAssignableFrom(rawClass)) {
                DebugLogger.warn("  联动模块未实现 IModCompat，已跳过: {}", className);
                return;
            }

            @SuppressWarnings("unchecked")
            Class<? extends IModCompat> compatClass = (Class<? extends IModCompat>) rawClass;
            CompatMetadata metadata = compatClass.getAnnotation(CompatMetadata.class);
            // A missing annotation passes this check; such a class is then rejected when
            // registerCompatIfNotExists calls getModId.
            if (metadata != null && !areRequiredModsLoaded(metadata.requiredMods())) {
                DebugLogger.debug("  依赖未满足，跳过联动模块: {}", className);
                return;
            }

            // Needs an accessible no-argument constructor; a missing one, or a failing
            // constructor, ends in the catch below.
            IModCompat compat = compatClass.getDeclaredConstructor().newInstance();
            registerCompatIfNotExists(compat);
        } catch (Throwable t) {
            DebugLogger.debug("  联动模块加载失败，已跳过: {} ({})", className, t.getClass().getSimpleName());
        }
    }

    private List<String> loadCompatClassNames() {
        // Standard service file location named after the interface's binary name; only the first
        // matching resource from this class loader is read.
        String servicePath = "META-INF/services/" + IModCompat.class.getName();
        InputStream stream = ModCompatManager.class.getClassLoader().getResourceAsStream(servicePath);
        if (stream == null) {
            DebugLogger.warn("未找到联动服务声明文件: {}", servicePath);
            return List.of();
        }

        List<String> classNames = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line may hold one class name. Text after '#' and surrounding whitespace are
                // dropped, so "  a.B # note" yields "a.B", and blank or comment-only lines are
                // skipped.
                String trimmed = stripComment(line).trim();
                if (!trimmed.isEmpty()) {
                    classNames.add(trimmed);
                }
            }
        } catch (IOException e) {
            // On a read error, the names gathered before the failure are still returned.
            DebugLogger.error("读取联动服务声明失败: {}", e.getMessage());
        }
        return classNames;
    }

    private static String stripComment(String line) {
        int commentIndex = line.indexOf('#');
        return commentIndex >= 0 ? line.substring(0, commentIndex) : line;
    }

    /**
     * Same test as IModCompat.shouldLoad, but run on the annotation before any instance exists; an
     * empty array returns true.
     */
    private boolean areRequiredModsLoaded(String[] requiredMods) {
        for (String modId : requiredMods) {
            if (!ModList.get().isLoaded(modId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 注册模组事件处理器
     */
    public void registerModEventHandlers() {
        // FMLJavaModLoadingContext supplies the event bus of the mod whose loading is in progress.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        for (IModCompat compat : loadedCompats) {
            try {
                // Only Exception is caught, so an Error thrown by a module propagates and the
                // remaining modules are not called.
                compat.registerModEventHandlers(modBus);
            } catch (Exception e) {
                DebugLogger.error("联动 {} 注册模组事件失败: {}",
                    compat.getModId(), e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册 Forge 事件处理器
     */
    public void registerForgeEventHandlers() {
        IEventBus forgeBus = MinecraftForge.EVENT_BUS;

        for (IModCompat compat : loadedCompats) {
            try {
                compat.registerForgeEventHandlers(forgeBus);
            } catch (Exception e) {
                DebugLogger.error("联动 {} 注册 Forge 事件失败: {}",
                    compat.getModId(), e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 触发内容注册 (在 FMLConstructModEvent)
     */
    public void onConstruct(FMLConstructModEvent event) {
        // Same bus lookup as registerModEventHandlers; each module receives the construct event
        // together with the mod bus to register its content.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        for (IModCompat compat : loadedCompats) {
            try {
                compat.registerContents(event, modBus);
            } catch (Exception e) {
                DebugLogger.error("联动 {} 注册内容失败: {}",
                    compat.getModId(), e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 触发通用设置 (在 FMLCommonSetupEvent)
     */
    public void onCommonSetup(FMLCommonSetupEvent event) {
        for (IModCompat compat : loadedCompats) {
            try {
                compat.onCommonSetup(event);
            } catch (Exception e) {
                DebugLogger.error("联动 {} 通用设置阶段执行失败: {}",
                    compat.getModId(), e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 触发客户端设置 (在 FMLClientSetupEvent)
     */
    public void onClientSetup(FMLClientSetupEvent event) {
        // The nested lambda delays the body until DistExecutor confirms the client side, so on a
        // dedicated server no module's onClientSetup is called.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            for (IModCompat compat : loadedCompats) {
                try {
                    compat.onClientSetup(event);
                } catch (Exception e) {
                    DebugLogger.error("联动 {} 客户端设置阶段执行失败: {}",
                        compat.getModId(), e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 触发服务端设置 (在 FMLDedicatedServerSetupEvent)
     */
    public void onServerSetup(FMLDedicatedServerSetupEvent event) {
        // Runs only for the dedicated-server setup event, in the same priority order as the other
        // phases.
        for (IModCompat compat : loadedCompats) {
            try {
                compat.onServerSetup(event);
            } catch (Exception e) {
                DebugLogger.error("联动 {} 服务端设置阶段执行失败: {}",
                    compat.getModId(), e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取所有已加载的联动
     */
    public List<IModCompat> getLoadedCompats() {
        // Returns a new list, so callers cannot change the manager's own list, but the module
        // instances in it are shared.
        return new ArrayList<>(loadedCompats);
    }

    /**
     * 获取特定类型的联动
     */
    public <T> Optional<T> getCompat(Class<T> compatType) {
        // Returns the first match in priority order, so when several loaded modules implement
        // compatType, the lowest priority value wins. The result is empty when none match or
        // before init.
        for (IModCompat compat : loadedCompats) {
            if (compatType.isInstance(compat)) {
                return Optional.of(compatType.cast(compat));
            }
        }
        return Optional.empty();
    }

    /**
     * 打印所有联动状态
     */
    public void printStatus() {
        DebugLogger.info("=== 联动模块状态 ===");
        // Iterates allCompats and calls shouldLoad again, so registered modules that were not
        // loaded are listed too.
        for (IModCompat compat : allCompats) {
            String status = compat.shouldLoad() ? "✓" : "✗";
            DebugLogger.info("  {} {}", status, compat.getModName());
        }
        DebugLogger.info("===================");
    }
}
