// Stand-in for GTCEu's TickableSubscription: one runnable ticked by its holder until it is unsubscribed.
package com.gregtechceu.gtceu.api.machine;

public class TickableSubscription {
    private final Runnable runnable;
    private boolean stillSubscribed = true;

    public TickableSubscription(Runnable runnable) {
        this.runnable = runnable;
    }

    public void run() {
        if (stillSubscribed) runnable.run();
    }

    public boolean isStillSubscribed() {
        return stillSubscribed;
    }

    public void unsubscribe() {
        stillSubscribed = false;
    }
}
