// Stand-in for Bountiful's Progress: how far an objective is done.
package io.ejekta.bountiful.bounty.types;

public final class Progress {
    private final int current;
    private final int goal;

    public Progress(int current, int goal) {
        this.current = current;
        this.goal = goal;
    }

    public int getCurrent() {
        return current;
    }

    public boolean isComplete() {
        return current >= goal;
    }
}
