// Stand-in for Minecraft's TicketType: a named kind of chunk-loading ticket with its lifetime in ticks.
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;
    private final long timeout;

    private TicketType(String name, Comparator<T> comparator, long timeout) {
        this.name = name;
        this.comparator = comparator;
        this.timeout = timeout;
    }

    /** create(String, Comparator, int) */
    public static <T> TicketType<T> m_9465_(String name, Comparator<T> comparator, int lifespan) {
        return new TicketType<>(name, comparator, lifespan);
    }

    /** the ticks a ticket of this type lasts (0: until removed) */
    long timeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return name;
    }
}
