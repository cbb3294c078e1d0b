/*
 * Builds the common config spec in a static initialiser. All six values are defined inside an
 * Allowance section between push and pop, and SPEC is built only after every value is defined, so
 * each ConfigValue field is tied to the finished spec. Other code reads the settings through these
 * fields once the config file has been loaded.
 */
package com.bradedex.playershops.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class PlayerShopsCommonConfigs {
	
	public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
	public static final ForgeConfigSpec SPEC;
	
	public static final ForgeConfigSpec.ConfigValue<Boolean> UseAllowance;
	public static final ForgeConfigSpec.ConfigValue<Long> AllowanceTimeOfDay;
	public static final ForgeConfigSpec.ConfigValue<String> AllowanceItem;
	public static final ForgeConfigSpec.ConfigValue<Integer> AllowanceItemCount;
	public static final ForgeConfigSpec.ConfigValue<String> AllowanceMessage;
	public static final ForgeConfigSpec.ConfigValue<String> AllowanceFailMessage;
	
	static {
		BUILDER.push("Allowance");
		
		UseAllowance = BUILDER.comment("Give every player an allowance at a set time of day (off unless turned on)")
				.define("UseAllowance", false);
		// The accepted range is 1 to Long.MAX_VALUE, so zero and negatives are rejected. When the
		// file is loaded, a value outside the range is replaced by the default of 24000.
		AllowanceTimeOfDay = BUILDER.comment("The allowance is paid when the day time is a multiple of this (24000 = once a day)")
				.defineInRange("AllowanceTimeOfDay", 24000L, 1L, Long.MAX_VALUE);
		AllowanceItem = BUILDER.comment("Id of the item given")
				.define("AllowanceItem", "minecraft:emerald");
		// The count is limited to 1 to 64. A value of 0 or 65 in the file falls back to the
		// default of 1.
		AllowanceItemCount = BUILDER.comment("How many of the item are given")
				.defineInRange("AllowanceItemCount", 1, 1, 64);
		AllowanceMessage = BUILDER.comment("Shown when the allowance was given")
				.define("AllowanceMessage", "You received your allowance!");
		AllowanceFailMessage = BUILDER.comment("Shown when the inventory was too full for the allowance")
				.define("AllowanceFailMessage", "Your inventory is full, so you missed your allowance!");
		
		BUILDER.pop();
		SPEC = BUILDER.build();
	}
}
