/*
 * Builds the mod's common config spec in one static block, with a "general" section holding the
 * full-stack linking switch and an "access" section holding the two bucket access switches. Both
 * sections are added in turn to one builder, and SPEC is built only after both have defined their
 * values, so the final spec holds all three.
 */
package dallelin.endertanks;

import net.minecraftforge.common.ForgeConfigSpec;

public class Configuration
{
	public static final ForgeConfigSpec SPEC;
	public static final General GENERAL;
	public static final AccessSettings ACCESS_SETTINGS;

	static
	{
		ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
		GENERAL = new General(builder);
		ACCESS_SETTINGS = new AccessSettings(builder);
		SPEC = builder.build();
	}

	public static class General
	{
		public final ForgeConfigSpec.BooleanValue fullStackLinking;

		General(ForgeConfigSpec.Builder builder)
		{
			builder.push("general");
			fullStackLinking = builder.comment("Linking a held stack of buckets to a tank links the whole stack, instead of one bucket split off it.")
				.define("fullStackLinking", false);
			// Popping returns the builder to the top level, so the access section that follows is
			// not nested inside general.
			builder.pop();
		}
	}

	public static class AccessSettings
	{
		public final ForgeConfigSpec.BooleanValue allowPublicBuckets;
		public final ForgeConfigSpec.BooleanValue allowPersonalBuckets;

		AccessSettings(ForgeConfigSpec.Builder builder)
		{
			builder.push("access");
			allowPublicBuckets = builder.comment("Buckets linked to public tanks can be used.")
				.define("allowPublicBuckets", true);
			allowPersonalBuckets = builder.comment("Crafted public buckets become personal buckets of the crafter when public buckets are not allowed; otherwise team buckets.")
				.define("allowPersonalBuckets", true);
			builder.pop();
		}
	}
}
