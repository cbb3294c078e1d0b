// Stand-in for AE2's IActionHost: a machine acting on a grid through its node.
package appeng.api.networking.security;

import appeng.api.networking.IGridNode;

@FunctionalInterface
public interface IActionHost {
    IGridNode getActionableNode();
}
