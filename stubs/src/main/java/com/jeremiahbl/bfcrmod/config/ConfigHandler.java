// Stand-in for BFCR's ConfigHandler: its live config, read value by value; chat timestamps are off until switched on.
package com.jeremiahbl.bfcrmod.config;

public class ConfigHandler {
    public static final Config config = new Config();

    public static class Config {
        public final Value<Boolean> enableTimestamp = new Value<>(false);
        public final Value<String> timestampFormat = new Value<>("HH:mm");
        public final Value<String> chatMessageFormat = new Value<>("[$time] $name: $msg");
        public final Value<String> chatMessageColor = new Value<>("");
    }

    public static class Value<T> {
        private volatile T value;

        Value(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }
}
