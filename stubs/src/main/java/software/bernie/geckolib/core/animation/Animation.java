// Stand-in for GeckoLib's Animation: only its loop types here.
package software.bernie.geckolib.core.animation;

public final class Animation {
    private Animation() {}

    public enum LoopType {
        DEFAULT, PLAY_ONCE, HOLD_ON_LAST_FRAME, LOOP
    }
}
