package com.eltavia.field;

/** Discriminates an oxygen field projector from a gravity field projector. */
public enum FieldType {
    /** Oxygen field provider. */
    OXYGEN,
    /** Gravity field provider — supplies a target gravity to GravityEngine. */
    GRAVITY
}
