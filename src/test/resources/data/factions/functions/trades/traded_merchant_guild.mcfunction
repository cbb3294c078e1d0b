# Test stand-in: a tag outside the mod's faction list, whose function must never run.
function factions:trades/merchant_guild_rep
