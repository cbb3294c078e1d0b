-- EltaVia ship status: prints the status of the Ship Core attached to this computer.
local core = peripheral.find("eltavia_ship")
if not core then
  print("No EltaVia Ship Core attached.")
  return
end
for key, value in pairs(core.getStatus()) do
  print(key .. ": " .. tostring(value))
end
