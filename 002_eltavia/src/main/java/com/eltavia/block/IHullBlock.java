package com.eltavia.block;

/**
 * Implemented by EltaVia hull blocks that have a hit-based durability.
 */
public interface IHullBlock {
    /** How many hits this block can survive before breaking. */
    int getMaxHits();
}
