// Stand-in for AE2's FuzzyMode: the fuzzy-card modes; every mode here compares items without their NBT.
package appeng.api.config;

public enum FuzzyMode {
    PERCENT_99,
    PERCENT_75,
    PERCENT_50,
    PERCENT_25,
    IGNORE_ALL
}
