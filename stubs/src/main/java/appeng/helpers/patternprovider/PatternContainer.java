// Stand-in for AE2's PatternContainer: something holding patterns that the pattern access terminal lists (marker here).
package appeng.helpers.patternprovider;

public interface PatternContainer {
}
