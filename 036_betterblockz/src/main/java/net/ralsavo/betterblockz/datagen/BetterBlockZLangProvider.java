/*
 * Builds the English (en_us) translation table for the betterblockz namespace by collecting keys
 * in a HashMap and handing them to the provider only at the end. Fixed strings come first. Names
 * are then derived from each registered betterblockz block id in four passes per block: numbered
 * color sets, a hazard exception table, color-enum families and numbered base families. Every pass
 * writes into the same map, and only the exception pass skips the rest. So a later pass overwrites
 * an earlier one for the same key, and the order of the passes decides the final text.
 */
package net.ralsavo.betterblockz.datagen;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.data.DataGenerator;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.data.LanguageProvider;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.ralsavo.betterblockz.block.ModBlocks;
import net.ralsavo.betterblockz.util.ModColorSets;

import org.jetbrains.annotations.NotNull;

public class BetterBlockZLangProvider extends LanguageProvider {
    public BetterBlockZLangProvider(@NotNull DataGenerator generator) {
        // Passes the generator's pack output with the fixed namespace "betterblockz" and locale
        // "en_us"; every key built below uses that same betterblockz segment.
        super(generator.getPackOutput(), "betterblockz", "en_us");
    }

    @Override
    protected void addTranslations() {
        // Collecting entries in a map first means each key reaches add only once, with the last
        // put for a key winning; nothing is added to the provider until the final flush.
        var langEntries = new HashMap<String, String>();

        // General
        langEntries.put("key.categories.betterblockz", "BetterBlockZ Controls");
        langEntries.put("key.betterblockz.switch", "Switch BlockZ Variant Screen");
        langEntries.put("key.betterblockz.scroll_modifier", "BlockZ Mouse Scroll Modifier");

        // Variant tips
        langEntries.put("tooltip.betterblockz.block", "§7Cycle Variants: §e[Shift]");
        langEntries.put("tooltip.betterblockz.block.shift", "§7• Sneak + Right-Click (air)");
        // The %s in these shift lines is a format slot, so whoever renders these tooltips must
        // supply one argument for each.
        langEntries.put("tooltip.betterblockz.block.shift.line2", "§7• §e%s §7+ §eMouse Wheel §7to scroll variants");
        langEntries.put("tooltip.betterblockz.block.shift.line3", "§7• §ePress %s §7to open §eVariant Selector");
        langEntries.put("tooltip.betterblockz.block.shift.line4", "§7• Use §eBlockZ Cycler §7on placed blocks");
        langEntries.put("tooltip.betterblockz.block.shift.line5", "§7• Supports §eStonecutter Recipes §7for automation");

        // Creative tabs
        langEntries.put("creativetab.better_blockz.blockz_blocks", "BetterBlockZ");

        // Special blocks
        langEntries.put("block.betterblockz.number_blockz.tooltip", "Right-Click to change number (0–9)");
        langEntries.put("block.betterblockz.tank_blockz.tooltip", "Explosion Resistant, Not a Fluid Tank!");

        // Lamp block tooltips (zeon variants)
        for (var entry : ModBlocks.VARIANTS.entrySet()) {
            // Only VARIANTS groups whose key starts with "zeon" get the lamp tooltip, one entry
            // per block definition in the group, keyed by the m_135815_ value of that definition's
            // id.
            if (entry.getKey().startsWith("zeon")) {
                for (var def : entry.getValue()) {
                    String blockName = def.getId().m_135815_();
                    langEntries.put("block.betterblockz." + blockName + ".tooltip", "Full Glow Light Block");
                }
            }
        }

        // BlockZ Cycler
        langEntries.put("item.betterblockz.omni_spade", "§6BlockZ Cycler§r");
        langEntries.put("item.betterblockz.omni_spade.tooltip", "§7Press §e[Shift]§7 for Info§r");
        langEntries.put("item.betterblockz.omni_spade.shift.line1", "§7Right-Click block to §aCycle Variant§r");
        langEntries.put("item.betterblockz.omni_spade.shift.line2", "§7Sneak + Right-Click to §cCycle Back§r");
        langEntries.put("item.betterblockz.omni_spade.shift.line3", "§7Sneak + Right-Click air to §bChange Mode§r");

        // CTM Toggle Tool
        langEntries.put("item.betterblockz.block_disconnect", "§6BlockZ CTM Toggle Tool§r");
        langEntries.put("item.betterblockz.block_disconnect.tooltip", "§7Press §e[Shift]§7 for Info§r");
        langEntries.put("item.betterblockz.block_disconnect.shift.line1", "§7Right-Click CTM block variant to §aConnect/Disconnect§r");

        // General base names
        langEntries.put("block.betterblockz.dirt_blockz", "BlockZ Dirt");
        langEntries.put("block.betterblockz.stone_blockz", "BlockZ Stone");
        langEntries.put("block.betterblockz.aurora_blockz", "BlockZ Aurora");
        langEntries.put("block.betterblockz.ztone_blockz", "Ztone Tile");
        langEntries.put("block.betterblockz.z_moving", "Better BlockZ");
        langEntries.put("block.betterblockz.flat_lamp", "Flat Lamp (Transparent)");
        langEntries.put("block.betterblockz.blockz_core", "BlockZ Core");

        // Translation map for base names
        var variantBaseNames = Map.ofEntries(
            Map.entry("ambercore_blockz", "Amber Core"),
            Map.entry("bitt_blockz", "Bitt"),
            Map.entry("korp_blockz", "Korp"),
            Map.entry("vena_blockz", "Vena"),
            Map.entry("vect_blockz", "Vect"),
            Map.entry("copper_blockz", "Luxe Copper"),
            Map.entry("iron_blockz", "Luxe Iron"),
            Map.entry("gold_blockz", "Luxe Gold"),
            Map.entry("diamond_blockz", "Luxe Diamond"),
            Map.entry("forgecopper_blockz", "Forge Copper"),
            Map.entry("ironslate_blockz", "Iron Slate"),
            Map.entry("hazard_blockz", "Hazard BlockZ"),
            Map.entry("lave_blockz", "Lave"),
            Map.entry("azur_blockz", "Azur"),
            Map.entry("jelt_blockz", "Jelt"),
            Map.entry("eclipse_blockz", "Eclipse"),
            Map.entry("synthalloy_blockz", "Synth Alloy"),
            Map.entry("crimson_blockz", "Crimson Slate"),
            Map.entry("ironslateredstone_blockz", "Iron Slate: Redstone"),
            Map.entry("lablink_blockz", "Lab Link"),
            Map.entry("stone_blockz", "Polished Stone"),
            Map.entry("mint_blockz", "Mint"),
            Map.entry("cyberlight_secret_blockz", "Cyber Light Secret"),
            Map.entry("cray_blockz", "Cray"),
            Map.entry("reed_blockz", "Reed"),
            Map.entry("ztyl_blockz", "Ztyl"),
            Map.entry("iszm_blockz", "Iszm"),
            Map.entry("fort_blockz", "Fort"),
            Map.entry("zane_blockz", "Zane"),
            Map.entry("lairblood_blockz", "Lair Blood"),
            Map.entry("lairflesh_blockz", "Lair Flesh"),
            Map.entry("lairhusk_blockz", "Lair Husk"),
            Map.entry("lairdecay_blockz", "Lair Decay"),
            Map.entry("lairstain_blockz", "Lair Stain"),
            Map.entry("zoea_blockz", "Zoea"),
            Map.entry("armz_blockz", "Armz"),
            Map.entry("tank_blockz", "Tank"),
            Map.entry("metalzone_iron_blockz", "Metal Zone Iron"),
            Map.entry("metalzone_rustyiron_blockz", "Metal Zone Rusty Iron"),
            Map.entry("metalzone_copper_blockz", "Metal Zone Copper"),
            Map.entry("metalzone_rustycopper_blockz", "Metal Zone Oxidized Copper"),
            Map.entry("gold_frame_platform_blockz", "Gold Frame Platform"),
            Map.entry("diamond_frame_platform_blockz", "Diamond Frame Platform"),
            Map.entry("reactor_blockz", "Reactor"),
            Map.entry("kryp_blockz", "Kryp")

        );

        // Full-name overrides for single hazard variants; they are checked before the family
        // passes, and the continue below stops hazard_blockz_0 from being renamed "Hazard BlockZ
        // Base" by variantBaseNames.
        var variantExceptions = Map.ofEntries(
            Map.entry("hazard_blockz_0", "Hazard BlockZ Caution"),
            Map.entry("hazard_blockz_1", "Hazard BlockZ Caution Faded"),
            Map.entry("hazard_blockz_2", "Hazard BlockZ Danger"),
            Map.entry("hazard_blockz_3", "Hazard BlockZ Danger Faded"),
            Map.entry("hazard_blockz_4", "Hazard BlockZ Construction"),
            Map.entry("hazard_blockz_5", "Hazard BlockZ Construction Faded"),
            Map.entry("hazard_blockz_6", "Hazard BlockZ Safe"),
            Map.entry("hazard_blockz_7", "Hazard BlockZ Safe Faded"),
            Map.entry("hazard_blockz_8", "Hazard BlockZ Info"),
            Map.entry("hazard_blockz_9", "Hazard BlockZ Info Faded")
        );

        // Covers indexes 0 to 15; any other parsed index yields "Unknown" through getOrDefault
        // below.
        Map<Integer, String> COLOR_NAMES = Map.<Integer, String>ofEntries(
            Map.entry(0, "White"),
            Map.entry(1, "Light Gray"),
            Map.entry(2, "Gray"),
            Map.entry(3, "Black"),
            Map.entry(4, "Brown"),
            Map.entry(5, "Red"),
            Map.entry(6, "Orange"),
            Map.entry(7, "Yellow"),
            Map.entry(8, "Lime"),
            Map.entry(9, "Green"),
            Map.entry(10, "Cyan"),
            Map.entry(11, "Light Blue"),
            Map.entry(12, "Blue"),
            Map.entry(13, "Purple"),
            Map.entry(14, "Magenta"),
            Map.entry(15, "Pink")
        );

        // Color-set prefixes whose numeric suffix is looked up in COLOR_NAMES; some keys are
        // prefixes of others (cyberlight_thin and cyberlight_thin_alt, cyberlight_bar and
        // cyberlight_bar_vertical), which the parse step below sorts out.
        Map<String, String> COLOR_SETS = Map.ofEntries(
            Map.entry("cyberlight_blockz", "Cyber Light"),
            Map.entry("cyberlight_alt_blockz", "Cyber Light ◇"),
            Map.entry("cyberlight_thin", "Cyber Light Flat"),
            Map.entry("cyberlight_thin_alt", "Cyber Light Panel"),
            Map.entry("myst_blockz", "Myst"),
            Map.entry("agon_blockz", "Agon"),
            Map.entry("tintedglass_blockz", "Tinted Glass"),
            Map.entry("zoea_0_blockz", "Zoea Base"),
            Map.entry("zoea_1_blockz", "Zoea 1"),
            Map.entry("zoea_2_blockz", "Zoea 2"),
            Map.entry("zoea_3_blockz", "Zoea 3"),
            Map.entry("number_blockz", "Number Decal"),
            Map.entry("cyberlight_bar", "Cyber Light Bar"),
            Map.entry("cyberlight_bar_vertical", "Cyber Light Bar (Vertical)"),
            Map.entry("zenohex_blockz", "Zeno Hex"),
            Map.entry("reactor_1_blockz", "Reactor 1"),
            Map.entry("reactor_7_blockz", "Reactor 7")
        );

        // Generate and inject translations
        for (var block : ForgeRegistries.BLOCKS.getValues()) {
            var id = ForgeRegistries.BLOCKS.getKey(block);
            // Skips blocks with a null key or from other namespaces, so only this mod's ids get
            // generated names.
            if (id != null && id.m_135827_().equals("betterblockz")) {
                String path = id.m_135815_();

                // Color sets
                for (var colorSet : COLOR_SETS.entrySet()) {
                    String baseKey = colorSet.getKey();
                    // A path that matches the shorter key of an overlapping pair leaves a
                    // non-numeric remainder: cyberlight_bar_vertical_2 also starts with
                    // cyberlight_bar_, giving "vertical_2", which fails to parse and is ignored,
                    // while the cyberlight_bar_vertical_ entry yields "Cyber Light Bar (Vertical)
                    // Gray".
                    if (path.startsWith(baseKey + "_")) {
                        String baseName = colorSet.getValue();
                        try {
                            int colorIndex = Integer.parseInt(path.substring((baseKey + "_").length()));
                            // For example, cyberlight_blockz_14 gives "Cyber Light Magenta" and
                            // cyberlight_blockz_20 gives "Cyber Light Unknown".
                            String colorName = COLOR_NAMES.getOrDefault(colorIndex, "Unknown");
                            // No continue follows, so this color-set name stands only if no later
                            // pass also matches the same path.
                            langEntries.put("block.betterblockz." + path, baseName + " " + colorName);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }

                // Exceptions
                if (variantExceptions.containsKey(path)) {
                    // The continue skips both family passes, so the override is final.
                    langEntries.put("block.betterblockz." + path, variantExceptions.get(path));
                    continue;
                }

                for (var colorEnum : ModColorSets.SetColor.values()) {
                    String colorId = colorEnum.id();
                    // Matches paths shaped family_color_blockz_variant; there is no break, so when
                    // several color ids match one path (one id being a suffix of another), the id
                    // latest in values() order is written last.
                    if (path.contains("_" + colorId + "_blockz_")) {
                        String[] parts = path.split("_blockz_");
                        // Cuts the color id off the part before "_blockz_": with a color id of
                        // light_blue, path tile_light_blue_blockz_2 splits into "tile_light_blue"
                        // and "2", giving family "Tile", color "Light Blue" and the name "Tile
                        // Light Blue 2".
                        String familyName = parts[0].substring(0, parts[0].lastIndexOf("_" + colorId));
                        String family = capitalizeWords(familyName.replace("_", " "));
                        String color = capitalizeWords(colorId.replace("_", " "));
                        // The variant text is used as written, not parsed, so only the exact
                        // string "0" becomes " Base".
                        String variant = parts[1];

                        String displayName = family + " " + color;
                        displayName += variant.equals("0") ? " Base" : " " + variant;
                        langEntries.put("block.betterblockz." + path, displayName);
                    }
                }

                // Only the first base key that prefixes the path is used, because of the break at
                // the end; Map.ofEntries has no defined iteration order, so the result is fixed
                // only while no path starts with two of these keys.
                for (var entry : variantBaseNames.entrySet()) {
                    String key = entry.getKey();
                    if (path.startsWith(key + "_")) {
                        String baseName = entry.getValue();
                        String numPart = path.substring((key + "_").length());
                        int variantNumber = 0;
                        try {
                            // A suffix that is not a plain number leaves variantNumber at 0, so
                            // that block is named as the Base.
                            variantNumber = Integer.parseInt(numPart);
                        } catch (NumberFormatException ignored) {
                        }

                        // For example, kryp_blockz_3 becomes "Kryp 3" and kryp_blockz_0 becomes
                        // "Kryp Base".
                        String displayName = variantNumber == 0 ? baseName + " Base" : baseName + " " + variantNumber;

                        // Stripping "_blockz" gives the key used by the CTM and pillar maps, e.g.
                        // metalzone_iron_blockz becomes metalzone_iron.
                        String baseKey = key.replace("_blockz", "");
                        if (ModBlocks.VARIANTS_CTM.containsKey(baseKey)) {
                            // Scans the family's CTM index list for this variant number; a family
                            // missing from the map adds nothing.
                            for (int idx : ModBlocks.VARIANTS_CTM.get(baseKey)) {
                                if (idx == variantNumber) {
                                    displayName += " (CTM)";
                                    break;
                                }
                            }
                        }

                        // Markers stack in this order, so a variant listed in both maps ends as,
                        // for example, "Kryp 3 (CTM) [Pillar]".
                        if (ModBlocks.VARIANTS_PILLARS.containsKey(baseKey)) {
                            for (int idx : ModBlocks.VARIANTS_PILLARS.get(baseKey)) {
                                if (idx == variantNumber) {
                                    displayName += " [Pillar]";
                                    break;
                                }
                            }
                        }

                        // This pass runs last, so its name replaces any color-set or color-enum
                        // name written earlier for the same path.
                        langEntries.put("block.betterblockz." + path, displayName);
                        break;
                    }
                }
            }
        }

        // Each distinct key collected above is passed to add exactly once here.
        langEntries.forEach(this::add);
    }

    /**
     * Upper-cases the first letter of each space-separated word and lower-cases the rest, so
     * "light blue" becomes "Light Blue". An empty word, from an empty string or from a doubled or
     * leading space, makes charAt(0) throw StringIndexOutOfBoundsException.
     */
    private static String capitalizeWords(String s) {
        String[] parts = s.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(Character.toUpperCase(part.charAt(0)))
              .append(part.substring(1).toLowerCase())
              .append(" ");
        }
        // The trim drops the space appended after the last word.
        return sb.toString().trim();
    }
}
