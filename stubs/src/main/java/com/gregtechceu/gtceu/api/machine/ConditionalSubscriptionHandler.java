// Stand-in for GTCEu's ConditionalSubscriptionHandler: keeps a runnable subscribed to its machine's server tick while a condition holds.
package com.gregtechceu.gtceu.api.machine;

import java.util.function.BooleanSupplier;

public class ConditionalSubscriptionHandler {
    private final MetaMachine machine;
    private final Runnable runnable;
    private final BooleanSupplier condition;
    private TickableSubscription subscription;

    public ConditionalSubscriptionHandler(MetaMachine machine, Runnable runnable, BooleanSupplier condition) {
        this.machine = machine;
        this.runnable = runnable;
        this.condition = condition;
    }

    /** Subscribes when the condition holds, ends the subscription when it does not. */
    public void updateSubscription() {
        if (condition.getAsBoolean()) {
            subscription = machine.subscribeServerTick(subscription, runnable);
        } else if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
