// Stand-in for GTCEu's IO: the direction a handler or part moves things in.
package com.gregtechceu.gtceu.api.capability.recipe;

public enum IO {
    IN, OUT, BOTH, NONE
}
