/*
 * Callback through which LightBehavior.emit hands over each LightEntry it produces.
 */
package dev.renrorio.api;

@FunctionalInterface
public interface LightEntrySink {
    void accept(LightEntry entry);
}
