package lu.zendarix.mixinloadconditions;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.ModList;

import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

/**
 * Mixin config plugin: a mixin marked with LoadCondition applies only when the mod its loadIf
 * names is loaded; an unmarked mixin always applies. The mark is read from the class file, so the
 * mixin class is not loaded.
 */
public final class LoadConditionPlugin implements IMixinConfigPlugin {
    private static final String LOAD_CONDITION = "Llu/zendarix/mixinloadconditions/LoadCondition;";

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        ClassNode mixin;
        try {
            mixin = MixinService.getService().getBytecodeProvider().getClassNode(mixinClassName);
        } catch (ClassNotFoundException | IOException e) {
            throw new IllegalStateException("Cannot read mixin " + mixinClassName, e);
        }
        String modId = loadIf(mixin.invisibleAnnotations);
        if (modId == null) {
            modId = loadIf(mixin.visibleAnnotations);
        }
        return modId == null || ModList.get().isLoaded(modId);
    }

    /** The loadIf value of the LoadCondition among the annotations, or null when there is none. */
    private static String loadIf(List<AnnotationNode> annotations) {
        if (annotations == null) {
            return null;
        }
        for (AnnotationNode annotation : annotations) {
            if (LOAD_CONDITION.equals(annotation.desc) && annotation.values != null) {
                for (int i = 0; i + 1 < annotation.values.size(); i += 2) {
                    if ("loadIf".equals(annotation.values.get(i))) {
                        return (String) annotation.values.get(i + 1);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
