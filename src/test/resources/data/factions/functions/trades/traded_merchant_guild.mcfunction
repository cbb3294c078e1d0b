# Test stand-in: a tag outside the mod's faction list, whose function must never run.
give @s minecraft:coal
