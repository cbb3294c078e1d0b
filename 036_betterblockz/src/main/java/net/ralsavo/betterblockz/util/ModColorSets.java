package net.ralsavo.betterblockz.util;

/**
 * The sixteen colors that the colored block families ("zeon_<id>", "zeno_<id>") are built from, in
 * dye order.
 */
public class ModColorSets {

    public enum SetColor {
        WHITE("white"),
        LIGHT_GRAY("light_gray"),
        GRAY("gray"),
        BLACK("black"),
        BROWN("brown"),
        RED("red"),
        ORANGE("orange"),
        YELLOW("yellow"),
        LIME("lime"),
        GREEN("green"),
        CYAN("cyan"),
        LIGHT_BLUE("light_blue"),
        BLUE("blue"),
        PURPLE("purple"),
        MAGENTA("magenta"),
        PINK("pink");

        private final String id;

        SetColor(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }
    }
}
