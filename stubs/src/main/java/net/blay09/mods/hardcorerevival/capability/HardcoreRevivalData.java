// Stand-in for Hardcore Revival's HardcoreRevivalData: a player's knockout state.
package net.blay09.mods.hardcorerevival.capability;

public class HardcoreRevivalData {
    private boolean knockedOut;

    public boolean isKnockedOut() {
        return knockedOut;
    }

    public void setKnockedOut(boolean knockedOut) {
        this.knockedOut = knockedOut;
    }
}
