/*
 * Holds the custom leash entries that one network snapshot carries to a client.
 */
package dev.welvotra.leashall.forge;

import dev.welvotra.leashall.custom.CustomLeashEntry;

import java.util.List;

public record ForgeCustomLeashSnapshot(List<CustomLeashEntry> entries) {
}
