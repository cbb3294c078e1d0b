// Stand-in for Forge's ModList: the mods the host loaded; a mod whose stand-in is in stubs/ counts as loaded.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds the mods loaded, keyed by id in the order added.
 */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    /** mod ids of other mods whose stand-ins are in stubs/ */
    private final Set<String> standIns = new TreeSet<>(Set.of("dicemcmm", "ftbquests", "lightmanscurrency",
            "ae2", "sophisticatedcore", "sophisticatedbackpacks", "bountiful", "jei", "emi", "jade", "guideme",
            "gtceu", "ldlib", "gtmthings", "gtna", "mcef", "kuronomy",
            "ftbchunks", "ftbteams", "ftblibrary", "ad_astra", "botarium", "computercraft", "worldedit", "geckolib", "curios",
            "create", "voicechat", "tacz", "goprone", "toughasnails", "starlight", "superbwarfare", "lootr", "hardcorerevival",
            "modularrouters", "bfcrmod", "angelring"));
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        // Unlike Forge, standIns, minecraft and forge count as loaded with no container, so
        // getModContainerById is empty for them.
        return mods.containsKey(modId) || standIns.contains(modId) || "minecraft".equals(modId) || "forge".equals(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public Optional<?> getModObjectById(String modId) {
        return getModContainerById(modId).map(ModContainer::getMod);
    }

    public List<ModContainer> containers() {
        return new ArrayList<>(mods.values());
    }

    void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }
}
