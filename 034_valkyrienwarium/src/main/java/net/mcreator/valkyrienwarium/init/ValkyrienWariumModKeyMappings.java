/*
 * Defines the mod's client-side key mappings. Each mapping turns a key press, and for most keys a
 * release too, into a network message sent to the server. The same message's pressAction also runs
 * locally with identical arguments. Every mapping is an anonymous KeyMapping subclass that
 * overrides m_7249_ and detects edges by comparing the incoming isDown with its own isDownOld
 * flag. Timed mappings stamp a static LASTPRESS field on press and send the held time in
 * milliseconds on release. registerKeyMappings hands all 26 mappings to RegisterKeyMappingsEvent,
 * and KeyEventListener calls m_90859_ on each of them every client tick while
 * Minecraft.m_91087_().f_91080_ is null.
 */
package net.mcreator.valkyrienwarium.init;

import net.mcreator.valkyrienwarium.ValkyrienWariumMod;
import net.mcreator.valkyrienwarium.network.ControlTriggerCycleMessage;
import net.mcreator.valkyrienwarium.network.ControlTriggerKeyMessage;
import net.mcreator.valkyrienwarium.network.ControlTriggerNegativeCycleMessage;
import net.mcreator.valkyrienwarium.network.Fire0Message;
import net.mcreator.valkyrienwarium.network.Fire10Message;
import net.mcreator.valkyrienwarium.network.Fire11Message;
import net.mcreator.valkyrienwarium.network.Fire12Message;
import net.mcreator.valkyrienwarium.network.Fire1Message;
import net.mcreator.valkyrienwarium.network.Fire2Message;
import net.mcreator.valkyrienwarium.network.Fire3Message;
import net.mcreator.valkyrienwarium.network.Fire4Message;
import net.mcreator.valkyrienwarium.network.Fire5Message;
import net.mcreator.valkyrienwarium.network.Fire6Message;
import net.mcreator.valkyrienwarium.network.Fire7Message;
import net.mcreator.valkyrienwarium.network.Fire8Message;
import net.mcreator.valkyrienwarium.network.Fire9Message;
import net.mcreator.valkyrienwarium.network.LandingGearToggleMessage;
import net.mcreator.valkyrienwarium.network.Pitch0Message;
import net.mcreator.valkyrienwarium.network.Pitch1Message;
import net.mcreator.valkyrienwarium.network.Roll0Message;
import net.mcreator.valkyrienwarium.network.Roll1Message;
import net.mcreator.valkyrienwarium.network.SwitchTargetMessage;
import net.mcreator.valkyrienwarium.network.Throttle0Message;
import net.mcreator.valkyrienwarium.network.Throttle1Message;
import net.mcreator.valkyrienwarium.network.Yaw0Message;
import net.mcreator.valkyrienwarium.network.Yaw1Message;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Subscribed on the MOD bus and only for the client distribution, because that is where
 * RegisterKeyMappingsEvent reaches registerKeyMappings. The per-tick listener sits in a nested
 * class because it uses a different bus.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ValkyrienWariumModKeyMappings {
	/**
	 * Bound by default to W. This block sets the pattern most mappings follow: the press edge
	 * sends (0, 0) and the release edge sends (1, held milliseconds). Calls that repeat the
	 * previous isDown value do nothing.
	 */
	public static final KeyMapping PITCH_1 = new KeyMapping("key.valkyrien_warium.pitch_1", GLFW.GLFW_KEY_W, "key.categories.misc") {
		// Per-mapping flag that starts false, so the first edge this mapping can act on is a
		// press. Because of that, the release branch only runs after this mapping's press branch
		// has already stamped its LASTPRESS field.
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				// Sent to the server, then mirrored locally through pressAction with
				// Minecraft.m_91087_().f_91074_ and the same two arguments, so both sides handle
				// one event per edge.
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Pitch1Message(0, 0));
				Pitch1Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				// Stamped after the press has been handled; only the release branch below reads
				// this field.
				PITCH_1_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				// Worked example: a press at 10000 ms and a release at 10350 ms give dt = 350,
				// sent as (1, 350). The long difference is narrowed to int before use.
				int dt = (int) (System.currentTimeMillis() - PITCH_1_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Pitch1Message(1, dt));
				Pitch1Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			// Written on every call, not only on edges. Recording the press stops repeated true
			// calls from sending again, and recording the release lets the next press count as a
			// new edge.
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to S and paired with PITCH_1. It has its own isDownOld and PITCH_0_LASTPRESS, so
	 * holding W and S together times each key separately.
	 */
	public static final KeyMapping PITCH_0 = new KeyMapping("key.valkyrien_warium.pitch_0", GLFW.GLFW_KEY_S, "key.categories.misc") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Pitch0Message(0, 0));
				Pitch0Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				PITCH_0_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				// Reads PITCH_0_LASTPRESS only. Pointing a block at another mapping's timer would
				// report that key's hold time instead.
				int dt = (int) (System.currentTimeMillis() - PITCH_0_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Pitch0Message(1, dt));
				Pitch0Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to D; sends Yaw1Message on both edges and times the hold with YAW_1_LASTPRESS.
	 */
	public static final KeyMapping YAW_1 = new KeyMapping("key.valkyrien_warium.yaw_1", GLFW.GLFW_KEY_D, "key.categories.misc") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Yaw1Message(0, 0));
				Yaw1Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				YAW_1_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				int dt = (int) (System.currentTimeMillis() - YAW_1_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Yaw1Message(1, dt));
				Yaw1Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to A and paired with YAW_1; sends Yaw0Message on both edges, timed through
	 * YAW_0_LASTPRESS.
	 */
	public static final KeyMapping YAW_0 = new KeyMapping("key.valkyrien_warium.yaw_0", GLFW.GLFW_KEY_A, "key.categories.misc") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Yaw0Message(0, 0));
				Yaw0Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				YAW_0_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				int dt = (int) (System.currentTimeMillis() - YAW_0_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Yaw0Message(1, dt));
				Yaw0Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to C; sends Roll1Message on both edges, with the hold time kept in ROLL_1_LASTPRESS.
	 */
	public static final KeyMapping ROLL_1 = new KeyMapping("key.valkyrien_warium.roll_1", GLFW.GLFW_KEY_C, "key.categories.misc") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Roll1Message(0, 0));
				Roll1Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				ROLL_1_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				int dt = (int) (System.currentTimeMillis() - ROLL_1_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Roll1Message(1, dt));
				Roll1Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to Z and paired with ROLL_1; sends Roll0Message on both edges, timed through
	 * ROLL_0_LASTPRESS.
	 */
	public static final KeyMapping ROLL_0 = new KeyMapping("key.valkyrien_warium.roll_0", GLFW.GLFW_KEY_Z, "key.categories.misc") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Roll0Message(0, 0));
				Roll0Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				ROLL_0_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				int dt = (int) (System.currentTimeMillis() - ROLL_0_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Roll0Message(1, dt));
				Roll0Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to HOME. This mapping is press-only: it has no release branch and no LASTPRESS field,
	 * so each tap sends exactly one (0, 0) and a release sends nothing.
	 */
	public static final KeyMapping THROTTLE_1 = new KeyMapping("key.valkyrien_warium.throttle_1", GLFW.GLFW_KEY_HOME, "key.categories.misc") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Throttle1Message(0, 0));
				Throttle1Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
			}
			// Even without a release message, the release is recorded here; otherwise a later
			// press would match the stale true and be ignored.
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to END and paired with THROTTLE_1. It is also press-only, sending one Throttle0Message
	 * (0, 0) per tap.
	 */
	public static final KeyMapping THROTTLE_0 = new KeyMapping("key.valkyrien_warium.throttle_0", GLFW.GLFW_KEY_END, "key.categories.misc") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Throttle0Message(0, 0));
				Throttle0Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to the keypad plus key. Unlike the other control-trigger mappings, it is timed: the
	 * press sends (0, 0) and the release sends (1, held milliseconds).
	 */
	public static final KeyMapping CONTROL_TRIGGER_KEY = new KeyMapping("key.valkyrien_warium.control_trigger_key", GLFW.GLFW_KEY_KP_ADD, "key.categories.misc") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new ControlTriggerKeyMessage(0, 0));
				ControlTriggerKeyMessage.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				// CONTROL_TRIGGER_KEY_LASTPRESS is the only timestamp among the control-trigger
				// mappings.
				CONTROL_TRIGGER_KEY_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				int dt = (int) (System.currentTimeMillis() - CONTROL_TRIGGER_KEY_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new ControlTriggerKeyMessage(1, dt));
				ControlTriggerKeyMessage.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to the period key. It is press-only, so holding the key sends a single
	 * ControlTriggerCycleMessage rather than one per call.
	 */
	public static final KeyMapping CONTROL_TRIGGER_CYCLE = new KeyMapping("key.valkyrien_warium.control_trigger_cycle", GLFW.GLFW_KEY_PERIOD, "key.categories.misc") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new ControlTriggerCycleMessage(0, 0));
				ControlTriggerCycleMessage.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to B. It is press-only: one LandingGearToggleMessage (0, 0) per press, and nothing on
	 * release.
	 */
	public static final KeyMapping LANDING_GEAR_TOGGLE = new KeyMapping("key.valkyrien_warium.landing_gear_toggle", GLFW.GLFW_KEY_B, "key.categories.misc") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new LandingGearToggleMessage(0, 0));
				LandingGearToggleMessage.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to the minus key. It mirrors CONTROL_TRIGGER_CYCLE but sends
	 * ControlTriggerNegativeCycleMessage, again on press only.
	 */
	public static final KeyMapping CONTROL_TRIGGER_NEGATIVE_CYCLE = new KeyMapping("key.valkyrien_warium.control_trigger_negative_cycle", GLFW.GLFW_KEY_MINUS, "key.categories.misc") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new ControlTriggerNegativeCycleMessage(0, 0));
				ControlTriggerNegativeCycleMessage.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to I. It is press-only and the last mapping in the "key.categories.misc" category; the
	 * mappings below use "key.categories.channels".
	 */
	public static final KeyMapping SWITCH_TARGET = new KeyMapping("key.valkyrien_warium.switch_target", GLFW.GLFW_KEY_I, "key.categories.misc") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new SwitchTargetMessage(0, 0));
				SwitchTargetMessage.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * First of thirteen timed fire mappings, all in the "key.categories.channels" category. This
	 * one is bound to keypad 0 and sends Fire0Message on press and release.
	 */
	public static final KeyMapping FIRE_0 = new KeyMapping("key.valkyrien_warium.fire_0", GLFW.GLFW_KEY_KP_0, "key.categories.channels") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire0Message(0, 0));
				Fire0Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				FIRE_0_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				int dt = (int) (System.currentTimeMillis() - FIRE_0_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire0Message(1, dt));
				Fire0Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to keypad 1. It has the same timed press and release handling as FIRE_0, using
	 * FIRE_1_LASTPRESS.
	 */
	public static final KeyMapping FIRE_1 = new KeyMapping("key.valkyrien_warium.fire_1", GLFW.GLFW_KEY_KP_1, "key.categories.channels") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire1Message(0, 0));
				Fire1Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				FIRE_1_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				int dt = (int) (System.currentTimeMillis() - FIRE_1_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire1Message(1, dt));
				Fire1Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to keypad 2; timed through FIRE_2_LASTPRESS.
	 */
	public static final KeyMapping FIRE_2 = new KeyMapping("key.valkyrien_warium.fire_2", GLFW.GLFW_KEY_KP_2, "key.categories.channels") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire2Message(0, 0));
				Fire2Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				FIRE_2_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				int dt = (int) (System.currentTimeMillis() - FIRE_2_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire2Message(1, dt));
				Fire2Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to keypad 3; timed through FIRE_3_LASTPRESS.
	 */
	public static final KeyMapping FIRE_3 = new KeyMapping("key.valkyrien_warium.fire_3", GLFW.GLFW_KEY_KP_3, "key.categories.channels") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire3Message(0, 0));
				Fire3Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				FIRE_3_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				int dt = (int) (System.currentTimeMillis() - FIRE_3_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire3Message(1, dt));
				Fire3Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to keypad 4; timed through FIRE_4_LASTPRESS.
	 */
	public static final KeyMapping FIRE_4 = new KeyMapping("key.valkyrien_warium.fire_4", GLFW.GLFW_KEY_KP_4, "key.categories.channels") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire4Message(0, 0));
				Fire4Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				FIRE_4_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				int dt = (int) (System.currentTimeMillis() - FIRE_4_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire4Message(1, dt));
				Fire4Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to keypad 5; timed through FIRE_5_LASTPRESS.
	 */
	public static final KeyMapping FIRE_5 = new KeyMapping("key.valkyrien_warium.fire_5", GLFW.GLFW_KEY_KP_5, "key.categories.channels") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire5Message(0, 0));
				Fire5Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				FIRE_5_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				int dt = (int) (System.currentTimeMillis() - FIRE_5_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire5Message(1, dt));
				Fire5Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to keypad 6; timed through FIRE_6_LASTPRESS.
	 */
	public static final KeyMapping FIRE_6 = new KeyMapping("key.valkyrien_warium.fire_6", GLFW.GLFW_KEY_KP_6, "key.categories.channels") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire6Message(0, 0));
				Fire6Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				FIRE_6_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				int dt = (int) (System.currentTimeMillis() - FIRE_6_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire6Message(1, dt));
				Fire6Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to keypad 7; timed through FIRE_7_LASTPRESS.
	 */
	public static final KeyMapping FIRE_7 = new KeyMapping("key.valkyrien_warium.fire_7", GLFW.GLFW_KEY_KP_7, "key.categories.channels") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire7Message(0, 0));
				Fire7Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				FIRE_7_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				int dt = (int) (System.currentTimeMillis() - FIRE_7_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire7Message(1, dt));
				Fire7Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to keypad 8; timed through FIRE_8_LASTPRESS.
	 */
	public static final KeyMapping FIRE_8 = new KeyMapping("key.valkyrien_warium.fire_8", GLFW.GLFW_KEY_KP_8, "key.categories.channels") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire8Message(0, 0));
				Fire8Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				FIRE_8_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				int dt = (int) (System.currentTimeMillis() - FIRE_8_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire8Message(1, dt));
				Fire8Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to keypad 9, the last keypad digit; timed through FIRE_9_LASTPRESS.
	 */
	public static final KeyMapping FIRE_9 = new KeyMapping("key.valkyrien_warium.fire_9", GLFW.GLFW_KEY_KP_9, "key.categories.channels") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire9Message(0, 0));
				Fire9Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				FIRE_9_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				int dt = (int) (System.currentTimeMillis() - FIRE_9_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire9Message(1, dt));
				Fire9Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to keypad Enter rather than a digit. The timed handling is unchanged, using
	 * FIRE_10_LASTPRESS.
	 */
	public static final KeyMapping FIRE_10 = new KeyMapping("key.valkyrien_warium.fire_10", GLFW.GLFW_KEY_KP_ENTER, "key.categories.channels") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire10Message(0, 0));
				Fire10Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				FIRE_10_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				int dt = (int) (System.currentTimeMillis() - FIRE_10_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire10Message(1, dt));
				Fire10Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to right Shift; sends Fire11Message on both edges, timed with FIRE_11_LASTPRESS.
	 */
	public static final KeyMapping FIRE_11 = new KeyMapping("key.valkyrien_warium.fire_11", GLFW.GLFW_KEY_RIGHT_SHIFT, "key.categories.channels") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire11Message(0, 0));
				Fire11Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				FIRE_11_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				int dt = (int) (System.currentTimeMillis() - FIRE_11_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire11Message(1, dt));
				Fire11Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * Bound to the slash key; the last fire mapping, timed with FIRE_12_LASTPRESS.
	 */
	public static final KeyMapping FIRE_12 = new KeyMapping("key.valkyrien_warium.fire_12", GLFW.GLFW_KEY_SLASH, "key.categories.channels") {
		private boolean isDownOld = false;

		@Override
		public void m_7249_(boolean isDown) {
			super.m_7249_(isDown);
			if (isDownOld != isDown && isDown) {
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire12Message(0, 0));
				Fire12Message.pressAction(Minecraft.m_91087_().f_91074_, 0, 0);
				FIRE_12_LASTPRESS = System.currentTimeMillis();
			} else if (isDownOld != isDown && !isDown) {
				int dt = (int) (System.currentTimeMillis() - FIRE_12_LASTPRESS);
				ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new Fire12Message(1, dt));
				Fire12Message.pressAction(Minecraft.m_91087_().f_91074_, 1, dt);
			}
			isDownOld = isDown;
		}
	};
	/**
	 * One timestamp per timed mapping, in System.currentTimeMillis units; 20 of the 26 mappings
	 * have one. Each field is written only by its own mapping's press branch and read only by that
	 * mapping's release branch. The initial 0 never feeds a dt, because a release always follows a
	 * press.
	 */
	private static long PITCH_1_LASTPRESS = 0;
	private static long PITCH_0_LASTPRESS = 0;
	private static long YAW_1_LASTPRESS = 0;
	private static long YAW_0_LASTPRESS = 0;
	private static long ROLL_1_LASTPRESS = 0;
	private static long ROLL_0_LASTPRESS = 0;
	private static long CONTROL_TRIGGER_KEY_LASTPRESS = 0;
	private static long FIRE_0_LASTPRESS = 0;
	private static long FIRE_1_LASTPRESS = 0;
	private static long FIRE_2_LASTPRESS = 0;
	private static long FIRE_3_LASTPRESS = 0;
	private static long FIRE_4_LASTPRESS = 0;
	private static long FIRE_5_LASTPRESS = 0;
	private static long FIRE_6_LASTPRESS = 0;
	private static long FIRE_7_LASTPRESS = 0;
	private static long FIRE_8_LASTPRESS = 0;
	private static long FIRE_9_LASTPRESS = 0;
	private static long FIRE_10_LASTPRESS = 0;
	private static long FIRE_11_LASTPRESS = 0;
	private static long FIRE_12_LASTPRESS = 0;

	/**
	 * Registers all 26 mappings with the event. A new mapping must be added both here and in
	 * onClientTick, and given a LASTPRESS field if it is timed.
	 */
	@SubscribeEvent
	public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
		event.register(PITCH_1);
		event.register(PITCH_0);
		event.register(YAW_1);
		event.register(YAW_0);
		event.register(ROLL_1);
		event.register(ROLL_0);
		event.register(THROTTLE_1);
		event.register(THROTTLE_0);
		event.register(CONTROL_TRIGGER_KEY);
		event.register(CONTROL_TRIGGER_CYCLE);
		event.register(LANDING_GEAR_TOGGLE);
		event.register(CONTROL_TRIGGER_NEGATIVE_CYCLE);
		event.register(SWITCH_TARGET);
		event.register(FIRE_0);
		event.register(FIRE_1);
		event.register(FIRE_2);
		event.register(FIRE_3);
		event.register(FIRE_4);
		event.register(FIRE_5);
		event.register(FIRE_6);
		event.register(FIRE_7);
		event.register(FIRE_8);
		event.register(FIRE_9);
		event.register(FIRE_10);
		event.register(FIRE_11);
		event.register(FIRE_12);
	}

	/**
	 * The annotation names no bus, so this class uses the default event bus, where
	 * TickEvent.ClientTickEvent is posted. It is still limited to the client distribution.
	 */
	@Mod.EventBusSubscriber(Dist.CLIENT)
	public static class KeyEventListener {
		/**
		 * The event phase is not checked, so the body can run in both phases of a client tick.
		 */
		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event) {
			// Each mapping's m_90859_ is called only when Minecraft.m_91087_().f_91080_ is null;
			// on other ticks none of the calls are made.
			if (Minecraft.m_91087_().f_91080_ == null) {
				// The return value of m_90859_ is discarded for every mapping. All message sending
				// happens in the m_7249_ overrides, not in this loop.
				PITCH_1.m_90859_();
				PITCH_0.m_90859_();
				YAW_1.m_90859_();
				YAW_0.m_90859_();
				ROLL_1.m_90859_();
				ROLL_0.m_90859_();
				THROTTLE_1.m_90859_();
				THROTTLE_0.m_90859_();
				CONTROL_TRIGGER_KEY.m_90859_();
				CONTROL_TRIGGER_CYCLE.m_90859_();
				LANDING_GEAR_TOGGLE.m_90859_();
				CONTROL_TRIGGER_NEGATIVE_CYCLE.m_90859_();
				SWITCH_TARGET.m_90859_();
				FIRE_0.m_90859_();
				FIRE_1.m_90859_();
				FIRE_2.m_90859_();
				FIRE_3.m_90859_();
				FIRE_4.m_90859_();
				FIRE_5.m_90859_();
				FIRE_6.m_90859_();
				FIRE_7.m_90859_();
				FIRE_8.m_90859_();
				FIRE_9.m_90859_();
				FIRE_10.m_90859_();
				FIRE_11.m_90859_();
				FIRE_12.m_90859_();
			}
		}
	}
}
