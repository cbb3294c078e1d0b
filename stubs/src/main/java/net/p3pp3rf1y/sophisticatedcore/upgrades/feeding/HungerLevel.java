// Stand-in for Sophisticated Core's HungerLevel: how hungry a player must be before the feeding upgrade feeds them.
package net.p3pp3rf1y.sophisticatedcore.upgrades.feeding;

public enum HungerLevel {
    ANY,
    HALF,
    FULL
}
