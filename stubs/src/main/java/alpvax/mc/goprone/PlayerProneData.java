// Stand-in for GoProne's PlayerProneData: whether a player has prone toggled on.
package alpvax.mc.goprone;

public class PlayerProneData {
    private boolean prone;

    public boolean shouldBeProne() {
        return prone;
    }

    public void setProne(boolean prone) {
        this.prone = prone;
    }
}
