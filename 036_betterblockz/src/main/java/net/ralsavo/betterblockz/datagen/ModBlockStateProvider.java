/*
 * Generates, during data generation, the blockstate, block-model and item-model JSON for the mod's
 * blocks. registerStatesAndModels drives everything: first five plain cubes, then every variant
 * group in ModBlocks.VARIANTS, where per-group index arrays and the group's base name pick one
 * helper per block, and finally four families of facing-aware light blocks. Most helpers go
 * through Forge's model and variant builders, but the CTM and mural helpers write their blockstate
 * JSON straight into the pack output folder, which is why the PackOutput is kept. The facing-aware
 * helpers reuse one model per block and turn a Direction into x/y rotations on each variant.
 */
package net.ralsavo.betterblockz.datagen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.data.PackOutput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.client.model.generators.ConfiguredModel;
import net.minecraftforge.client.model.generators.ModelFile;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.RegistryObject;
import net.ralsavo.betterblockz.block.ModBlocks;
import net.ralsavo.betterblockz.block.custom.FlatBarLightBlock;
import net.ralsavo.betterblockz.block.custom.FlatBarLightVerticalBlock;
import net.ralsavo.betterblockz.block.custom.LightPanelBlock;
import net.ralsavo.betterblockz.block.custom.TopRotateBlock;
import net.ralsavo.betterblockz.block.custom.WallOrFloorLightBlock;

public class ModBlockStateProvider extends BlockStateProvider {

    /**
     * Kept only so writeCTMBlockstate and writeMuralBlockstate can resolve file paths under the
     * output folder; the inherited builders do not need it.
     */
    private final PackOutput packOutput;

    public ModBlockStateProvider(PackOutput output, ExistingFileHelper exFileHelper) {
        // "betterblockz" is the mod id, so every modLoc call below resolves into that namespace.
        super(output, "betterblockz", exFileHelper);
        this.packOutput = output;
    }

    @Override
    protected void registerStatesAndModels() {
        // Each of these gets a cube_all model whose texture is named after the block's registry
        // path, plus a matching blockstate and item model.
        blockWithItem(ModBlocks.DIRT_BLOCKZ);
        blockWithItem(ModBlocks.STONE_BLOCKZ);
        blockWithItem(ModBlocks.Z_MOVING);
        blockWithItem(ModBlocks.AURORA_BLOCKZ);
        blockWithItem(ModBlocks.BLOCKZ_CORE);

        // Registrar variantes
        ModBlocks.VARIANTS.forEach((baseName, blocks) -> {
            // Groups missing from a map fall back to empty arrays, so contains always returns
            // false and that branch is skipped; the same holds when a group has no BASE_CONFIGS
            // entry.
            int[] pillars = ModBlocks.VARIANTS_PILLARS.getOrDefault(baseName, new int[0]);
            int[] ctmIndices = ModBlocks.VARIANTS_CTM.getOrDefault(baseName, new int[0]);
            var config = ModBlocks.BASE_CONFIGS.get(baseName);
            int[] rotatables = config != null ? config.rotatables() : new int[0];
            int[] topRotates = config != null ? config.topRotates() : new int[0];
            int[] muralIndices = config != null ? config.mural() : new int[0];

            // i is the block's position inside its group array, and the index arrays above refer
            // to these positions.
            for (int i = 0; i < blocks.length; i++) {
                var block = blocks[i];
                // Fails the data run with a message naming the block if its RegistryObject was
                // never registered, instead of a bare NullPointerException later.
                String name = Objects.requireNonNull(block.getId(), "Unregistered block: " + block.get()).getPath();

                Set<String> cyberlightBases = Set.of("cyberlight", "cyberlight_alt", "cyberlight_secret");
                Set<String> tintedglassBases = Set.of("tintedglass");
                Set<String> numberBases = Set.of("number");

                // The first matching branch wins, so order matters: index arrays are checked
                // before base-name rules, so a listed pillar index in a cyberlight group becomes a
                // pillar; but mural indices come after the base-name rules, so for a group whose
                // base starts with "zeon", index 2 listed as mural still goes to
                // registerZeonBlocks.
                if (contains(pillars, i)) {
                    registerPillarBlock(block, name);
                } else if (contains(ctmIndices, i)) {
                    registerCTMBlock(block, name);
                } else if (contains(rotatables, i)) {
                    registerRotatableBlock(block, name);
                } else if (contains(topRotates, i)) {
                    registerTopRotateBlock(block, name);
                } else if (cyberlightBases.contains(baseName)) {
                    registerCyberlightFullVariant(block, name, baseName);
                } else if (baseName.startsWith("zeon")) {
                    registerZeonBlocks(block, name, baseName);
                } else if (tintedglassBases.contains(baseName)) {
                    registerTintedGlass(block, name, baseName);
                } else if (numberBases.contains(baseName)) {
                    registerNumberBlock(block, name);
                } else if (contains(muralIndices, i)) {
                    registerMuralBlock(block, name);
                } else {
                    registerBlockVariant(block, name);
                }
            }
        });

        // Registrar cyberlight_thin base
        for (var block : ModBlocks.CYBERLIGHT_THIN) {
            String name = Objects.requireNonNull(block.getId(), "Unregistered block: " + block.get()).getPath();
            // The index is the text after the last underscore; for a path ending "_3" the texture
            // becomes block/cyberlight_blockz_3. With no underscore, lastIndexOf gives -1 and the
            // whole path is used.
            String idx = name.substring(name.lastIndexOf("_") + 1);
            String texturePath = "block/cyberlight_blockz_" + idx;

            // One model per block, reused by every state; orientation comes only from the variant
            // rotations below.
            net.minecraftforge.client.model.generators.ModelFile baseModel = models()
                    .withExistingParent(name, modLoc("block/cyberlight_thin_base"))
                    .texture("all", modLoc(texturePath))
                    .texture("particle", modLoc(texturePath));

            // FORZAR renderización para TODOS los estados
            getVariantBuilder(block.get()).forAllStates(state -> {
                // getValue throws if the block's state definition lacks this FACING property, so
                // the blocks in this list must use it.
                Direction facing = state.getValue(WallOrFloorLightBlock.FACING);

                // UP keeps the model as authored, DOWN flips it with 180, and every horizontal
                // facing tips it by 90 before the y rotation turns it; EAST, for example, gives
                // x=90 and y=90.
                int xRot = switch (facing) {
                    case UP -> 0;
                    case DOWN -> 180;
                    default -> 90;
                };

                // All six Direction constants are listed, so this switch expression needs no
                // default branch.
                int yRot = switch (facing) {
                    case NORTH -> 0;
                    case EAST -> 90;
                    case SOUTH -> 180;
                    case WEST -> 270;
                    case UP, DOWN -> 0;
                };

                return ConfiguredModel.builder()
                        .modelFile(baseModel)
                        .rotationX(xRot)
                        .rotationY(yRot)
                        .build();
            });

            // Item model boilerplate
            itemModels().withExistingParent(name, baseModel.getLocation());
        }

        // Registrar cyberlight_thin_alt base
        for (var block : ModBlocks.CYBERLIGHT_THIN_ALT) {
            String name = Objects.requireNonNull(block.getId(), "Unregistered block: " + block.get()).getPath();
            String idx = name.substring(name.lastIndexOf("_") + 1);
            // Same index scheme as the thin lights, but textures come from the
            // cyberlight_panel_blockz_ prefix and the parent is cyberlight_thin_alt_base.
            String texturePath = "block/cyberlight_panel_blockz_" + idx;

            ModelFile baseModel = models()
                    .withExistingParent(name, modLoc("block/cyberlight_thin_alt_base"))
                    .texture("all", modLoc(texturePath))
                    .texture("particle", modLoc(texturePath));

            getVariantBuilder(block.get()).forAllStates(state -> {
                // Reads LightPanelBlock's FACING; the rotation tables match those used for the
                // thin lights.
                Direction facing = state.getValue(LightPanelBlock.FACING);

                int xRot = switch (facing) {
                    case UP -> 0;
                    case DOWN -> 180;
                    default -> 90;
                };

                int yRot = switch (facing) {
                    case NORTH -> 0;
                    case EAST -> 90;
                    case SOUTH -> 180;
                    case WEST -> 270;
                    case UP, DOWN -> 0;
                };

                return ConfiguredModel.builder()
                        .modelFile(baseModel)
                        .rotationX(xRot)
                        .rotationY(yRot)
                        .build();
            });

            itemModels().withExistingParent(name, baseModel.getLocation());
        }

        // cyberlight_bar
        for (var block : ModBlocks.CYBERLIGHT_BAR) {
            String name = Objects.requireNonNull(block.getId(), "Unregistered block: " + block.get()).getPath();
            String idx = name.substring(name.lastIndexOf("_") + 1);
            // Bars take their texture from the cyberlight_bar_blockz_ prefix and the
            // cyberlight_bar_base parent.
            String texturePath = "block/cyberlight_bar_blockz_" + idx;

            ModelFile baseModel = models()
                    .withExistingParent(name, modLoc("block/cyberlight_bar_base"))
                    .texture("all", modLoc(texturePath))
                    .texture("particle", modLoc(texturePath));

            getVariantBuilder(block.get()).forAllStates(state -> {
                // Facing comes from FlatBarLightBlock, with the same UP/DOWN/horizontal rotation
                // rules.
                Direction facing = state.getValue(FlatBarLightBlock.FACING);

                int xRot = switch (facing) {
                    case UP -> 0;
                    case DOWN -> 180;
                    default -> 90;
                };

                int yRot = switch (facing) {
                    case NORTH -> 0;
                    case EAST -> 90;
                    case SOUTH -> 180;
                    case WEST -> 270;
                    case UP, DOWN -> 0;
                };

                return ConfiguredModel.builder()
                        .modelFile(baseModel)
                        .rotationX(xRot)
                        .rotationY(yRot)
                        .build();
            });

            // Item: usar existingParent para que coincida
            itemModels().withExistingParent(name, baseModel.getLocation());
        }

        // cyberlight_bar_vertical
        for (var block : ModBlocks.CYBERLIGHT_BAR_VERTICAL) {
            String name = Objects.requireNonNull(block.getId(), "Unregistered block: " + block.get()).getPath();
            String idx = name.substring(name.lastIndexOf("_") + 1);
            // Vertical bars use their own prefix and parent but the identical facing-to-rotation
            // mapping.
            String texturePath = "block/cyberlight_bar_vertical_blockz_" + idx;

            ModelFile baseModel = models()
                    .withExistingParent(name, modLoc("block/cyberlight_bar_vertical_base"))
                    .texture("all", modLoc(texturePath))
                    .texture("particle", modLoc(texturePath));

            getVariantBuilder(block.get()).forAllStates(state -> {
                Direction facing = state.getValue(FlatBarLightVerticalBlock.FACING);

                int xRot = switch (facing) {
                    case UP -> 0;
                    case DOWN -> 180;
                    default -> 90;
                };
                int yRot = switch (facing) {
                    case NORTH -> 0;
                    case EAST -> 90;
                    case SOUTH -> 180;
                    case WEST -> 270;
                    case UP, DOWN -> 0;
                };
                return ConfiguredModel.builder()
                        .modelFile(baseModel)
                        .rotationX(xRot)
                        .rotationY(yRot)
                        .build();
            });

            itemModels().withExistingParent(name, baseModel.getLocation());
        }
    }

    private void registerCyberlightFullVariant(RegistryObject<?> block, String name, String baseName) {
        // Texture is the group base, "_blockz_", then the digits from the path; a base
        // "cyberlight_alt" with path "cyberlight_alt_12" gives cyberlight_alt_blockz_12.
        String texture = baseName + "_blockz_" + getIndex(block);
        // The cast is needed because the RegistryObject is wildcard-typed; a non-Block object
        // would throw ClassCastException here.
        getVariantBuilder((Block) block.get()).forAllStates(state ->
                ConfiguredModel.builder()
                        .modelFile(models()
                                .withExistingParent(name, modLoc("block/cyberlight_base"))
                                .texture("all", modLoc("block/" + texture))
                                .texture("particle", modLoc("block/" + texture)))
                        .build()
        );
        // Item
        itemModels().withExistingParent(name, modLoc("block/cyberlight_base"))
                .texture("all", modLoc("block/" + texture)).texture("particle", modLoc("block/" + texture));
    }

    private void registerZeonBlocks(RegistryObject<?> block, String name, String baseName) {
        // Same naming as the cyberlight variants, only with zeon_base as the parent model.
        String texture = baseName + "_blockz_" + getIndex(block);
        getVariantBuilder((Block) block.get()).forAllStates(state ->
                ConfiguredModel.builder()
                        .modelFile(models()
                                .withExistingParent(name, modLoc("block/zeon_base"))
                                .texture("all", modLoc("block/" + texture))
                                .texture("particle", modLoc("block/" + texture)))
                        .build()
        );
        itemModels().withExistingParent(name, modLoc("block/zeon_base"))
                .texture("all", modLoc("block/" + texture)).texture("particle", modLoc("block/" + texture));
    }

    private void registerTintedGlass(RegistryObject<?> block, String name, String baseName) {
        // Same naming again, with tintedglass_base as the parent.
        String texture = baseName + "_blockz_" + getIndex(block);
        getVariantBuilder((Block) block.get()).forAllStates(state ->
                ConfiguredModel.builder()
                        .modelFile(models()
                                .withExistingParent(name, modLoc("block/tintedglass_base"))
                                .texture("all", modLoc("block/" + texture))
                                .texture("particle", modLoc("block/" + texture)))
                        .build()
        );
        itemModels().withExistingParent(name, modLoc("block/tintedglass_base"))
                .texture("all", modLoc("block/" + texture)).texture("particle", modLoc("block/" + texture));
    }

    private int getIndex(RegistryObject<?> block) {
        String path = Objects.requireNonNull(block.getId(), "Unregistered block: " + block.get()).getPath();
        // Deletes every run of non-digits and parses the rest, so every digit in the path counts:
        // "zeon2_blockz_4" yields 24, and a path with no digits throws NumberFormatException,
        // stopping the run.
        return Integer.parseInt(path.replaceAll("\\D+", ""));
    }

    /**
     * Fallback for anything not matched above: a plain cube_all whose texture shares the block's
     * path.
     */
    private void registerBlockVariant(RegistryObject<?> block, String name) {
        getVariantBuilder((Block) block.get()).forAllStates(state ->
                ConfiguredModel.builder()
                        .modelFile(models().cubeAll(name, modLoc("block/" + name)))
                        .build()
        );
        // The item parents the block model of the same name created just above.
        itemModels().withExistingParent(name, modLoc("block/" + name));
    }

    private void blockWithItem(RegistryObject<? extends Block> block) {
        // simpleBlockWithItem writes a single-variant blockstate and an item model parented to the
        // cube model.
        simpleBlockWithItem(block.get(), cubeAll(block.get()));
    }

    private void registerPillarBlock(RegistryObject<? extends Block> block, String name) {
        // For a path p, the side texture is block/p_side and the end texture block/p_top in both
        // branches.
        boolean isZeon = name.startsWith("zeon");
        String sideTex = "block/" + name + "_side";
        String topTex = "block/" + name + "_top";
        if (isZeon) {
            // Modelos para zeon
            ModelFile vertical = models().withExistingParent(name, modLoc("block/zeon_column_base"))
                    .texture("side", modLoc(sideTex))
                    .texture("end", modLoc(topTex))
                    .texture("particle", modLoc(sideTex));

            // The horizontal model gets its own name with a _horizontal suffix so it does not
            // overwrite the vertical one.
            ModelFile horizontal = models().withExistingParent(name + "_horizontal", modLoc("block/zeon_column_base_horizontal"))
                    .texture("side", modLoc(sideTex))
                    .texture("end", modLoc(topTex))
                    .texture("particle", modLoc(sideTex));

            // axisBlock uses the first model for axis Y and the second, rotated, for X and Z; the
            // cast fails unless the block is a RotatedPillarBlock.
            axisBlock((RotatedPillarBlock) block.get(), vertical, horizontal);
        } else {
            // Comportamiento estándar
            axisBlock((RotatedPillarBlock) block.get(), modLoc(sideTex), modLoc(topTex));
        }

        // In both branches the item parents the vertical model, which carries the block's own
        // name.
        itemModels().withExistingParent(name, modLoc("block/" + name));
    }

    private void registerRotatableBlock(RegistryObject<?> block, String name) {
        // A cube_all model looks the same on every face, so the rotations only change how the
        // texture is turned on each face.
        ModelFile baseModel = models().cubeAll(name, modLoc("block/" + name));
        getVariantBuilder((Block) block.get()).forAllStates(state -> {
            Direction facing = state.getValue(DirectionalBlock.FACING);

            int xRot = switch (facing) {
                case UP   -> 0;
                case DOWN -> 180;
                default   -> 90;
            };

            int yRot = switch (facing) {
                case NORTH -> 0;
                case EAST  -> 90;
                case SOUTH -> 180;
                case WEST  -> 270;
                // The default covers UP and DOWN, whose orientation comes only from xRot.
                default    -> 0;
            };

            return ConfiguredModel.builder()
                    .modelFile(baseModel)
                    .rotationX(xRot)
                    .rotationY(yRot)
                    .build();
        });
        itemModels().withExistingParent(name, baseModel.getLocation());
    }

    /**
     * Despite its name, baseName receives the block's path from the caller, so the model and
     * textures are named per block.
     */
    private void registerTopRotateBlock(RegistryObject<? extends Block> block, String baseName) {
        getVariantBuilder(block.get()).forAllStates(state -> {
            Direction facing = state.getValue(TopRotateBlock.FACING);

            // The front texture goes on north and the _side texture on the other five faces; the
            // string parent "block/cube" resolves in the minecraft namespace, not the mod's.
            ModelFile model = models().withExistingParent(baseName, "block/cube")
                    .texture("north", modLoc("block/" + baseName))
                    .texture("south", modLoc("block/" + baseName + "_side"))
                    .texture("east", modLoc("block/" + baseName + "_side"))
                    .texture("west", modLoc("block/" + baseName + "_side"))
                    .texture("up", modLoc("block/" + baseName + "_side"))
                    .texture("down", modLoc("block/" + baseName + "_side"))
                    .texture("particle", modLoc("block/" + baseName + "_side"));

            // Horizontal facings only spin around y; UP uses x=270 to bring the north face to the
            // top and DOWN uses x=90 to turn it to the bottom.
            int xRot = 0, yRot = 0;
            switch (facing) {
                case NORTH -> yRot = 0;
                case SOUTH -> yRot = 180;
                case EAST -> yRot = 90;
                case WEST -> yRot = 270;
                case UP -> { xRot = 270; yRot = 0; }
                case DOWN -> { xRot = 90; yRot = 0; }
            }

            return ConfiguredModel.builder()
                    .modelFile(model)
                    .rotationX(xRot)
                    .rotationY(yRot)
                    .build();
        });
        // The item parents the block model but overrides the textures so the front shows on top
        // and north gets the side texture.
        itemModels().withExistingParent(baseName, modLoc("block/" + baseName))
                .texture("north", modLoc("block/" + baseName + "_side"))
                .texture("south", modLoc("block/" + baseName + "_side"))
                .texture("east", modLoc("block/" + baseName + "_side"))
                .texture("west", modLoc("block/" + baseName + "_side"))
                .texture("up", modLoc("block/" + baseName))
                .texture("down", modLoc("block/" + baseName + "_side"))
                .texture("particle", modLoc("block/" + baseName + "_side"));
    }

    /**
     * Base-name prefixes whose CTM blocks use the zeon_base parent instead of cube_all.
     */
    private static final Set<String> GLOWING_CTM_PREFIXES = Set.of("zeon");

    private void registerCTMBlock(RegistryObject<? extends Block> block, String name) {
        // The blockstate is written as a raw file, not built through getVariantBuilder.
        writeCTMBlockstate(name);

        // Determinar si es un bloque CTM brillante basado en su prefijo
        String baseName = name.contains("_blockz") ? name.substring(0, name.indexOf("_blockz")) : name;
        boolean isGlowing = GLOWING_CTM_PREFIXES.stream().anyMatch(baseName::startsWith);

        ModelFile model;
        // Both kinds of model take the block's path as name, which is the model reference the
        // written blockstate uses.
        if (isGlowing) {
            model = models().withExistingParent(name, modLoc("block/zeon_base"))
                    .texture("all", modLoc("block/" + name))
                    .texture("particle", modLoc("block/" + name));
        } else {
            model = models().cubeAll(name, modLoc("block/" + name));
        }

        if (isGlowing) {
            itemModels().withExistingParent(name, modLoc("block/zeon_base"))
                    .texture("all", modLoc("block/" + name))
                    .texture("particle", modLoc("block/" + name));
        } else {
            itemModels().cubeAll(name, modLoc("block/" + name));
        }
    }

    private void writeCTMBlockstate(String name) {
        // Targets assets/betterblockz/blockstates/<name>.json under the output folder.
        Path path = packOutput.getOutputFolder()
                .resolve("assets/betterblockz/blockstates/" + name + ".json");
        // All six placeholders are the block path: one for the model reference and five for the
        // texture folders under block/ctm/<name>/, next to the extra loader key.
        String json = """
        {
          "variants": {
            "": { "model": "betterblockz:block/%s" }
          },
          "athena:loader": "athena:ctm",
          "ctm_textures": {
            "center": "betterblockz:block/ctm/%s/center",
            "empty": "betterblockz:block/ctm/%s/empty",
            "horizontal": "betterblockz:block/ctm/%s/horizontal",
            "vertical": "betterblockz:block/ctm/%s/vertical",
            "particle": "betterblockz:block/ctm/%s/particle"
          }
        }
        """.formatted(name, name, name, name, name, name);
        try {
            // Creates the blockstates folder if this is the first file written there, and does
            // nothing if it already exists.
            Files.createDirectories(path.getParent());
            Files.writeString(path, json);
        } catch (IOException e) {
            // Wrapped unchecked because registerStatesAndModels declares no IOException; the
            // failure aborts the data run.
            throw new RuntimeException("Failed to write CTM blockstate for " + name, e);
        }
    }

    private void registerMuralBlock(RegistryObject<? extends Block> block, String name) {
        // The blockstate again comes from a raw file, while the model below gives it the name it
        // references.
        writeMuralBlockstate(name);
        ModelFile model = models().cubeAll(name, modLoc("block/" + name));
        itemModels().cubeAll(name, modLoc("block/" + name));
    }

    private void writeMuralBlockstate(String name) {
        Path path = packOutput.getOutputFolder()
                .resolve("assets/betterblockz/blockstates/" + name + ".json");
        // Maps texture keys "1" to "4" onto ctm/<name>/0 to 3 and sets height and width to 2, that
        // is a 2-by-2 tile layout.
        String json = """
    {
      "variants": {
        "": {
          "model": "betterblockz:block/%s"
        }
      },
      "athena:loader": "athena:giant",
      "ctm_textures": {
        "1": "betterblockz:block/ctm/%s/0",
        "2": "betterblockz:block/ctm/%s/1",
        "3": "betterblockz:block/ctm/%s/2",
        "4": "betterblockz:block/ctm/%s/3",
        "particle": "betterblockz:block/ctm/%s/particle"
      },
      "height": 2,
      "width": 2
    }
    """.formatted(name, name, name, name, name, name);
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, json);
        } catch (IOException e) {
            throw new RuntimeException("Failed to write mural blockstate for " + name, e);
        }
    }

    private void registerNumberBlock(RegistryObject<? extends Block> block, String name) {
        // Generar modelos para todos los dígitos (_0 a _9)
        for (int i = 0; i <= 9; i++) {
            String modelName = name + "_" + i;
            models().withExistingParent(modelName, modLoc("block/number_base"))
                    .texture("all", modLoc("block/number/" + modelName))
                    .texture("particle", modLoc("block/number/" + modelName));
        }

        // Crear el modelo para el item
        itemModels().withExistingParent(name, "item/generated")
                .texture("layer0", modLoc("block/number/" + name));
    }

    /**
     * Linear scan over the index array; an empty array returns false.
     */
    private boolean contains(int[] arr, int value) {
        for (int v : arr) if (v == value) return true;
        return false;
    }

}
