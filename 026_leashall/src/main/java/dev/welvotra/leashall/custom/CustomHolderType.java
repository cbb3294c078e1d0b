/*
 * Lists what a custom leash can be tied to, each with the string stored in saved data; lookup by
 * that string returns NONE for unknown or null names.
 */
package dev.welvotra.leashall.custom;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum CustomHolderType {
    NONE("none"),
    ENTITY("entity"),
    FENCE("fence");

    private final String serializedName;

    public static CustomHolderType getBySerializedName(String name) {
        for (var type : values()) {
            if (type.serializedName.equals(name)) {
                return type;
            }
        }
        return NONE;
    }
}
