// Stand-in for GeckoLib's RawAnimation: a list of named animation stages.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<String> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(animationName);
        return this;
    }

    /**
     * Ignores the loop type, which GeckoLib stores with the stage.
     */
    public RawAnimation then(String animationName, Animation.LoopType loopType) {
        stages.add(animationName);
        return this;
    }
}
