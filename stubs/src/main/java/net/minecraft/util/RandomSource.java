// Stand-in for Minecraft's RandomSource: a seeded random number source backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Only these draws are offered: Minecraft's RandomSource also has setSeed, fork and ranged draws
 * such as nextIntBetweenInclusive, which this stub lacks.
 */
public interface RandomSource {
    /** create() */
    static RandomSource m_216327_() {
        return new Simple(new Random());
    }

    /** create(long) */
    static RandomSource m_216335_(long seed) {
        return new Simple(new Random(seed));
    }

    /** nextInt(int) */
    int m_188503_(int bound);

    /** nextLong() */
    long m_188505_();

    /** nextBoolean() */
    boolean m_188499_();

    /** nextFloat() */
    float m_188501_();

    /** nextDouble() */
    double m_188500_();

    /** nextGaussian() */
    double m_188583_();

    final class Simple implements RandomSource {
        private final Random random;

        Simple(Random random) {
            this.random = random;
        }

        @Override
        public int m_188503_(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long m_188505_() {
            return random.nextLong();
        }

        @Override
        public boolean m_188499_() {
            return random.nextBoolean();
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }

        @Override
        public double m_188583_() {
            return random.nextGaussian();
        }

    }
}
