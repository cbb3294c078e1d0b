// Stand-in for Minecraft's DataSlot: one int a menu keeps in step, standalone or a view on container data.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    private int prevValue;

    /** forContainer(ContainerData, int) */
    public static DataSlot m_39403_(ContainerData data, int index) {
        return new DataSlot() {
            @Override
            public int m_6501_() {
                return data.m_6413_(index);
            }

            @Override
            public void m_6422_(int value) {
                data.m_8050_(index, value);
            }
        };
    }

    /** standalone() */
    public static DataSlot m_39401_() {
        return new DataSlot() {
            private int value;

            @Override
            public int m_6501_() {
                return value;
            }

            @Override
            public void m_6422_(int value) {
                this.value = value;
            }
        };
    }

    /** get() */
    public abstract int m_6501_();

    /** set(int) */
    public abstract void m_6422_(int value);

    /** checkAndClearUpdateFlag(): true when the value changed since the last check. */
    public boolean m_39409_() {
        int value = m_6501_();
        boolean changed = value != prevValue;
        prevValue = value;
        return changed;
    }
}
