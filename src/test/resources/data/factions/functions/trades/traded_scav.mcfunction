# Test stand-in for the outside factions datapack: the reward of a trade with a scav.
give @s minecraft:gold_ingot
