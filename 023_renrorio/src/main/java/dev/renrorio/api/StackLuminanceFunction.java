/*
 * Computes an integer brightness from one ItemStackContext.
 */
package dev.renrorio.api;

/**
 * Per-stack brightness provider.
 */
@FunctionalInterface
public interface StackLuminanceFunction {
    int apply(ItemStackContext stack);
}
