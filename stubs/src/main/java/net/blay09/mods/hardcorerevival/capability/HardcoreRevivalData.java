// Stand-in for Hardcore Revival's HardcoreRevivalData: a player's knockout state.
package net.blay09.mods.hardcorerevival.capability;

public class HardcoreRevivalData {
    private boolean knockedOut;
    private int knockoutTicksPassed;

    public boolean isKnockedOut() {
        return knockedOut;
    }

    public void setKnockedOut(boolean knockedOut) {
        this.knockedOut = knockedOut;
    }

    public int getKnockoutTicksPassed() {
        return knockoutTicksPassed;
    }

    public void setKnockoutTicksPassed(int ticks) {
        this.knockoutTicksPassed = ticks;
    }
}
