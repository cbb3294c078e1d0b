# Test stand-in for the outside factions datapack.
give @s minecraft:iron_ingot
