# Test stand-in for the outside factions datapack.
function factions:trades/scav_rep
