/*
 * Builds random ship names: generate picks one of ten equally likely patterns and fills it from
 * the constant word lists through pick. It then passes the spaced result through sanitize, which
 * turns it into a single underscore-joined token. The pattern choice and every pick share one
 * static Random, so successive calls continue the same random sequence. The class holds no other
 * state and cannot be instantiated, so generate is its only public entry point.
 */
package com.eltavia.ship;

import java.util.List;
import java.util.Random;

/**
 * Random ship name generator.
 * Produces ship-like names that contain only letters, digits, underscores,
 * dots, hyphens and apostrophes, with no spaces.
 *
 * <p>Word lists are embedded below. The generator combines several patterns
 * picked at random: adjective + noun, noun + plural noun, standalone proper
 * ship-names, prefix + suffix invention, pirate-style names and "D.S.S."
 * scientist callsigns.</p>
 */
public final class ShipNameGenerator {

    /**
     * Shared by the pattern choice in generate and by every pick call; java.util.Random is safe to
     * use from several threads, though concurrent callers contend on its seed. It is created
     * without a seed, so names differ between runs and cannot be reproduced.
     */
    private static final Random RNG = new Random();

    /**
     * Blocks instantiation; every member is static.
     */
    private ShipNameGenerator() {}

    /**
     * Generate a random ship name (no spaces, only [A-Za-z0-9_.-']).
     */
    public static String generate() {
        // Declared final without an initializer, so each switch arm must assign it exactly once,
        // and the default arm is what lets the compiler treat it as definitely assigned before
        // sanitize.
        final String raw;
        // nextInt(10) yields 0 to 9 with equal chance, so each of cases 0 to 8 and the default arm
        // (value 9) is chosen one time in ten, and a new case numbered 10 or higher would never be
        // reached unless this bound is raised. Word patterns join with a space that sanitize later
        // turns into an underscore, while the prefix and suffix patterns concatenate directly.
        switch (RNG.nextInt(10)) {
            // Cases 0, 1 and the default all start with ADJECTIVES, so an adjective leads three of
            // the ten patterns, about 30 percent of generated names.
            case 0 -> raw = pick(ADJECTIVES) + " " + pick(SINGULAR_NOUNS);   // Emerald Star
            case 1 -> raw = pick(ADJECTIVES) + " " + pick(MASS_NOUNS);       // Golden Silver
            case 2 -> raw = pick(STANDALONE);                                // Stargazer
            case 3 -> raw = pick(PREFIXES) + pick(SUFFIXES);                 // Starstreak
            case 4 -> raw = pick(SINGULAR_NOUNS) + " " + pick(PLURAL_NOUNS); // Sun Waves
            case 5 -> raw = pick(MASS_NOUNS) + " " + pick(SINGULAR_NOUNS);   // Dawn Flare
            // No space is inserted here, so sanitize leaves the compound as one word.
            case 6 -> raw = pick(PIRATE_PREFIXES) + pick(PIRATE_SUFFIXES);   // Deadblade
            case 7 -> raw = pick(PIRATE_ADJ) + " " + pick(PIRATE_NOUNS);     // Crimson Star
            // sanitize keeps the dots of this prefix and changes only its space, so the result
            // looks like D.S.S._Tesla.
            case 8 -> raw = "D.S.S. " + pick(SCIENTIST);                     // D.S.S. Tesla
            default -> raw = pick(ADJECTIVES) + " " + pick(PLURAL_NOUNS);    // Golden Waves
        }
        // The caller gets the sanitized form, for example Golden Waves becomes Golden_Waves.
        return sanitize(raw);
    }

    /** Strip unsupported characters and underscore-join words. */
    private static String sanitize(String raw) {
        // keep letters/digits/space/.-' ; drop anything else (quotes, !, &, etc.)
        String cleaned = raw.replaceAll("[^A-Za-z0-9 .\\-']", "");
        // After the strip, only spaces remain as word gaps, and String.replace is literal, so each
        // single space becomes one underscore, for example Emerald Star becomes Emerald_Star.
        cleaned = cleaned.replace(" ", "_");
        // collapse any accidental double underscores from stripped characters
        cleaned = cleaned.replaceAll("_+", "_");
        // Runs are already collapsed, so at most one underscore can sit at each end and this
        // removes it; a raw value of " Star " would become _Star_ and then Star.
        cleaned = cleaned.replaceAll("^_|_$", "");
        // This fallback applies when nothing survives the strip, such as a raw value made only of
        // removed symbols or spaces, so the caller never receives an empty string.
        if (cleaned.isEmpty()) return "Ship";
        // cap the length at 32 characters
        if (cleaned.length() > 32) cleaned = cleaned.substring(0, 32);
        // The result is 1 to 32 characters long. With the shown lists the longest raw value is 23
        // characters, for example Magnificent Tranquility from case 1, so the 32-character cap
        // only takes effect if longer words are added.
        return cleaned;
    }

    /**
     * Returns a uniformly chosen element, so the list must be non-empty, because Random.nextInt
     * throws IllegalArgumentException for a bound of zero; every list shown here has entries.
     */
    private static String pick(List<String> list) {
        return list.get(RNG.nextInt(list.size()));
    }

    // -------------------------------------------------------------------
    // Word lists
    // -------------------------------------------------------------------

    /** Adjectives paired with nouns. */
    private static final List<String> ADJECTIVES = List.of(
        "Green", "Blue", "White", "Black", "Violet", "Indigo", "Azure", "Grey",
        "Golden", "Ivory", "Shimmering", "Emerald", "Sapphire", "Dark", "Glorious",
        "Magnificent", "Intrepid", "Bold", "Courageous", "Brazen", "Resolute",
        "Reliable", "Battered", "Defiant", "Stoic", "Great", "Lucky", "Faithful",
        "Adventurous", "Merry", "Stalwart", "Windswept", "Forgotten", "Radiant",
        "Hopeful", "Distant", "Clever", "Honorable", "Northern", "Southern",
        "Eastern", "Western", "Blessed", "Valiant", "Noble", "Steely", "Stormy",
        "Endless", "Infinite", "Diligent", "Patient", "Wise", "Graceful", "Broken",
        "Mighty", "Precious", "Misty", "Cold", "Stern", "Triumphant", "Steady",
        "Old", "Hidden", "Prodigal", "Heavy", "Arcane", "Forever", "Last", "Elder",
        "Quick", "Grand", "Icy", "Deep", "Stark", "Windy", "Fair", "Pure", "Loyal",
        "Smoky", "Legendary", "Royal", "New", "Peaceful", "Thorny"
    );

    /** Singular nouns: the X portion of "Emerald Star". */
    private static final List<String> SINGULAR_NOUNS = List.of(
        "Star", "Sun", "Sky", "Moon", "Nova", "Corona", "Photon", "Aurora", "Void",
        "Cloud", "Nebula", "Quasar", "Pulsar", "Horizon", "Zenith", "Comet", "Flare",
        "Galaxy", "Ring", "Blade", "Sword", "Light", "Flash", "Bounty", "Castle",
        "Temple", "Spirit", "Trail", "Flight", "Heart", "Pennant", "Harvest", "Nymph",
        "Anchor", "Lion", "Eagle", "Silhouette", "Guardian", "Tower", "Pillar",
        "Hero", "Quest", "Journey", "Palace", "Pyramid", "Sunset", "Sunrise",
        "Realm", "Tree", "Shadow", "Swan", "Forge", "Banner", "Voyage", "Rose",
        "Song", "Raven", "Point", "Mountain", "Island", "Forest", "Phoenix",
        "Soul", "Muse", "Courser", "Katana", "Falcon", "Paladin", "Cavalier",
        "Spear", "Strider", "Genie", "Caravan", "Dreamer", "Fortune", "Dream",
        "Pride", "Savior", "Miracle", "Adventure", "Jewel", "Surprise", "Cruiser",
        "Tiger", "Angel", "Arrow", "Bolt", "Scholar", "Storm", "Wizard", "Unicorn",
        "Gem", "Oath", "Ghost", "Engine", "Pearl", "Giant", "Pioneer", "Sentinel",
        "Zephyr", "Terminus", "Pilgrim", "Legend", "Obelisk", "Dune", "Citadel",
        "Dart", "Sentry"
    );

    /** Plural nouns: the Y portion of "Sun Waves". */
    private static final List<String> PLURAL_NOUNS = List.of(
        "Stars", "Dreams", "Waves", "Dragons", "Secrets", "Whispers", "Storms",
        "Eyes", "Riches", "Worlds", "Words", "Echoes", "Winds", "Leaves", "Clouds",
        "Legends", "Sails", "Beasts", "Oceans", "Faces", "Names", "Thoughts",
        "Roses", "Coins", "Swords", "Wings", "Tears", "Flags", "Deeds", "Ways",
        "Mysteries", "Wonders", "Souls", "Roots", "Flowers", "Stones", "Seas",
        "Smiles", "Sounds", "Paths", "Feathers", "Skies", "Stories", "Roads",
        "Keys", "Wisps", "Memories", "Lands", "Hills", "Mountains", "Songs",
        "Voices", "Sparks", "Shores", "Tides"
    );

    /** Mass/abstract nouns usable either side of a pair. */
    private static final List<String> MASS_NOUNS = List.of(
        "Jade", "Rain", "Dominion", "Salvation", "Fate", "Sorrow", "Glass",
        "Crystal", "Heaven", "Moonlight", "Dawn", "Dusk", "Mystery", "Magic",
        "Fire", "Ice", "Water", "Starlight", "Lightning", "Thunder", "Steel",
        "Glory", "Stone", "Bravery", "Promise", "Beauty", "Olympus", "Light",
        "Charity", "Mercy", "Hope", "Virtue", "Fortitude", "Might", "Destiny",
        "Clarity", "Serenity", "Tranquility", "Paradise", "Strength", "Power",
        "Atlantis", "Spring", "Summer", "Autumn", "Winter", "Snow", "Time",
        "Space", "Silver", "Gold", "Silence", "Fission", "Fusion", "Life",
        "Smoke", "Essence", "Victory", "Defiance", "Grace"
    );

    /** Prefixes for compound ships ("Star" + "light" = Starlight). */
    private static final List<String> PREFIXES = List.of(
        "Star", "Sun", "Moon", "Sky", "Sea", "Space", "Cloud", "Wave", "Wind",
        "Void", "Fire", "Flame", "Ice", "Snow", "Storm", "Swift", "Rose", "Time",
        "Smoke", "Steam", "Night", "Rain"
    );

    /** Suffixes for compound ships (the second half of the invented name). */
    private static final List<String> SUFFIXES = List.of(
        "gazer", "stream", "streak", "light", "born", "bolt", "flare", "burst",
        "bright", "rider", "lover", "racer", "jumper", "seeker", "swept",
        "piercer", "chaser", "hunter", "charger", "speeder", "runner", "spear",
        "sword", "surfer", "strider", "dreamer", "stinger", "wise", "joy",
        "walker", "bringer", "caller", "spinner", "weaver", "warrior", "hero",
        "gust", "banner", "swan", "comet", "gem", "dream", "ghost", "hawk",
        "ship", "hand", "shadow", "wing", "well"
    );

    /** Complete standalone ship names. */
    private static final List<String> STANDALONE = List.of(
        "Horizon", "Enterprise", "Nautilus", "Dolphin", "Eagle", "Slipstream",
        "Stargazer", "Venture", "Sunrise", "Hawk", "Constellation", "Orion",
        "Oracle", "Icebreaker", "Orca", "Nomad", "Argo", "Beagle",
        "Constitution", "Excelsior", "Renaissance", "Wanderer", "Majestic",
        "Hammerhead", "Observer", "Challenger", "Columbia", "Endeavor",
        "Discovery", "Borealis", "Artemis", "Barracuda", "Calypso", "Dazzler",
        "Swordfish", "Valkyrie", "Beowulf", "Mercury", "Venus", "Mars",
        "Jupiter", "Saturn", "Neptune", "Aquarius", "Aries", "Gemini", "Leo",
        "Scorpio", "Sagittarius", "Ophiuchus", "Invincible", "Indomitable",
        "Endurance", "Avenger", "Retribution", "Allegiance", "Independence",
        "Proteus", "Destiny", "Colossus", "Normandy", "Soyuz", "Hornet",
        "Yorktown", "Barnacle", "Humpback"
    );

    // --- Pirate-style names ---

    private static final List<String> PIRATE_PREFIXES = List.of(
        "Blood", "Night", "Death", "Dead", "Doom", "Dark", "Hate", "Mad",
        "Grim", "Dread", "Bone", "Chain", "Foul", "Black", "Red", "War",
        "Murder", "Poison", "Kill", "Worm", "Power", "Shock", "Gore", "Woe",
        "Storm", "Hard"
    );

    /**
     * Lowercase endings appended directly to a PIRATE_PREFIXES entry in case 6. The two entries
     * that start with a hyphen produce hyphenated names that sanitize keeps, for example Dead plus
     * -eater gives Dead-eater.
     */
    private static final List<String> PIRATE_SUFFIXES = List.of(
        "oath", "fire", "fury", "blade", "flame", "curse", "wrench", "corpse",
        "fear", "stain", "hunter", "shark", "-eater", "fang", "claw", "grave",
        "hammer", "scourge", "plague", "storm", "rage", "fist", "slash",
        "wreck", "stab", "beast", "slayer", "snake", "rat", "spike", "snap",
        "bringer", "rider", "raider", "stalker", "fiend", "lord", "breaker",
        "blaster", "tooth", "hand", "shot", "-eye", "dog", "head", "star"
    );

    /**
     * Second word of the case 7 pattern, after a PIRATE_ADJ entry. Some entries such as Star also
     * appear in SINGULAR_NOUNS, so the same word can come from more than one pattern.
     */
    private static final List<String> PIRATE_NOUNS = List.of(
        "Star", "Spectre", "Wolf", "Rover", "Dragon", "Hunter", "Falcon",
        "Raptor", "Hawk", "Marauder", "Dominator", "Sword", "Cutlass",
        "Cannon", "Inferno", "Abyss", "Tyrant", "Ravager", "Exile", "Storm",
        "Intruder", "Hook", "Serpent", "Hammer", "Thunderbolt", "Bolt",
        "Realm", "Fate", "Raider", "Revenge", "Axe", "Dagger", "Skull",
        "Ghost", "Striker", "Banshee", "Siren", "Reaper", "Vandal",
        "Conqueror", "Stalker", "Slayer", "Vulture"
    );

    /**
     * First word of the case 7 pattern. Like the other lists it is built with List.of, so it is
     * immutable and rejects null entries, which means pick never returns null.
     */
    private static final List<String> PIRATE_ADJ = List.of(
        "Bad", "Red", "Crimson", "Grey", "Black", "Dark", "Dead", "Dreadful",
        "Venomous", "Lost", "Fallen", "Brutal", "Savage", "Bloody", "Terrible",
        "Evil", "Wicked", "Deadly", "Rotten", "Tattered", "Rusty",
        "Murderous", "Furious", "Hideous", "Cold", "Mad", "Salty", "Nasty",
        "Grim"
    );

    // --- Scientist names for "D.S.S. ____" callsigns ---

    private static final List<String> SCIENTIST = List.of(
        "Aristotle", "Archimedes", "Avogadro", "Alcubierre", "Bernoulli",
        "Bohr", "Brahe", "Coulomb", "Curie", "Dalton", "Dirac", "Doppler",
        "Einstein", "Euler", "Edison", "Faraday", "Fermi", "Feynman",
        "Franklin", "Galileo", "Hawking", "Heisenberg", "Hertz", "Higgs",
        "Hubble", "Huygens", "Joule", "Kepler", "Lagrange", "Leibniz", "Mach",
        "Maxwell", "Newton", "Ohm", "Oppenheimer", "Pascal", "Penrose",
        "Planck", "Sagan", "Tesla", "Watt"
    );
}
