/*
 * Declares an empty class with no fields or methods, so it holds no state and does nothing.
 */
package com.torlerel.compat.kubejs;

public class LargeBreederReactorEnergyTracker {
}
