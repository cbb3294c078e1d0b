/*
 * Holds a LightBehavior and the backend captured by RenroRioAPI.behavior; register passes the
 * behaviour unchanged to registerBehavior, and calling it twice calls the backend twice.
 */
package dev.renrorio.api.builders;

import dev.renrorio.api.LightBehavior;
import dev.renrorio.api.RenroRioAPI;

public final class BehaviorBuilder {

    private final LightBehavior behavior;
    private final RenroRioAPI.Backend backend;

    public BehaviorBuilder(LightBehavior behavior, RenroRioAPI.Backend backend) {
        this.behavior = behavior;
        this.backend = backend;
    }

    public void register() {
        backend.registerBehavior(behavior);
    }
}
