// Stand-in for Bountiful's IBountyType: the logic of one kind of bounty entry.
package io.ejekta.bountiful.bounty.types;

public interface IBountyType {
}
