// Stand-in for GeckoLib's AnimationController: a named controller whose handler picks the animation to play.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> stateHandler;
    private RawAnimation currentAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return name;
    }

    /** runs the handler for this frame; STOP clears the animation */
    public PlayState process() {
        PlayState result = stateHandler.handle(new AnimationState<>(this));
        if (result == PlayState.STOP) currentAnimation = null;
        return result;
    }

    /** nothing plays here over time: a set animation lasts until the handler stops it */
    public boolean hasAnimationFinished() {
        return currentAnimation == null;
    }

    public AnimationController<T> setAnimation(RawAnimation animation) {
        this.currentAnimation = animation;
        return this;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
