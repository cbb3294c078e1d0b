/*
 * Holds one snapshot of a drone's position, velocity, look angles, stick axes, charge and flags,
 * plus an airframe block (attitude, rate and demand values, hold anchor, lean, power, throttle,
 * glide and rail fields) that only counts when airframe is set. write and read encode the fields
 * in one fixed order, and the airframe flag decides whether the rest follows, so both sides must
 * agree field for field. copy and copyFrom make independent snapshots, and matches decides whether
 * two snapshots differ by more than round-off.
 */
package dev.weltedor.skyfront.drone.entity;

import net.minecraft.network.FriendlyByteBuf;

import org.joml.Quaternionf;

/**
 * A drone's motion and control state as sent over the wire, with {@link #matches} comparing two
 * snapshots within tolerances that absorb floating-point round-off.
 */
public final class DroneFlightState {
    /**
     * Sent as full doubles; matches compares each axis within 0.001.
     */
    public double x, y, z, vx, vy, vz;
    /**
     * Serialized but never compared by matches, so two states differing only in yRot or xRot still
     * match.
     */
    public float yRot, xRot;

    public float inputSideways, inputVertical, inputForward;
    /**
     * charge is serialized but, like the look angles, takes no part in matches.
     */
    public float charge;
    /**
     * airframe gates everything after it: when false, write stops after this flag and read leaves
     * every later field at its default.
     */
    public boolean armed, airframe;

    /** The integrated airframe orientation, valid once {@code attitudeReady} is set. */
    public boolean attitudeReady;
    /**
     * Final and changed in place; copyFrom and read fill it with set, so separate states never
     * share one quaternion. A new state starts at the JOML identity rotation.
     */
    public final Quaternionf attitude = new Quaternionf();

    /** Rate controller values. */
    public double ratePitch, rateYaw, rateRoll;

    /** Held-stick demand. */
    public double demandPitch, demandYaw, demandRoll;

    /** Hold anchor position. */
    public int holdX, holdY, holdZ;
    /**
     * Written as a single byte, so only values in -128..127 survive a round trip; 1 and -1 come
     * back unchanged.
     */
    public int lastVerticalDir;

    /** Lean state. */
    public float leanRateX, leanRateZ;

    /** Motor power. */
    public float power;
    public double planeThrottle;
    public double glideRun;
    public boolean railSeated;
    public float railPitch;

    /** Per-field tolerances for {@link #matches}. */
    private static final double POSITION_TOLERANCE = 0.001;
    private static final double VELOCITY_TOLERANCE = 0.001;
    /**
     * Rates and demands get a far looser bound: 0.4 apart matches, 0.5 apart does not, because the
     * airframe block compares with strict <.
     */
    private static final double RATE_TOLERANCE = 0.5;
    private static final double AXIS_TOLERANCE = 0.001;
    /** Quaternions compare by how far their |dot| is from 1. */
    private static final double ATTITUDE_TOLERANCE = 1e-6;

    /**
     * Copies every field, including the airframe block even when airframe is false, and returns
     * this so copy can chain off a new instance.
     */
    public DroneFlightState copyFrom(DroneFlightState other) {
        this.x = other.x; this.y = other.y; this.z = other.z;
        this.vx = other.vx; this.vy = other.vy; this.vz = other.vz;
        this.yRot = other.yRot; this.xRot = other.xRot;
        this.inputSideways = other.inputSideways;
        this.inputVertical = other.inputVertical;
        this.inputForward = other.inputForward;
        this.charge = other.charge;
        this.armed = other.armed;
        this.airframe = other.airframe;
        this.attitudeReady = other.attitudeReady;
        // Copies the components rather than the reference, keeping this.attitude independent of
        // other.attitude.
        this.attitude.set(other.attitude);
        this.ratePitch = other.ratePitch; this.rateYaw = other.rateYaw; this.rateRoll = other.rateRoll;
        this.demandPitch = other.demandPitch; this.demandYaw = other.demandYaw; this.demandRoll = other.demandRoll;
        this.holdX = other.holdX; this.holdY = other.holdY; this.holdZ = other.holdZ;
        this.lastVerticalDir = other.lastVerticalDir;
        this.leanRateX = other.leanRateX; this.leanRateZ = other.leanRateZ;
        this.power = other.power;
        this.planeThrottle = other.planeThrottle;
        this.glideRun = other.glideRun;
        this.railSeated = other.railSeated;
        this.railPitch = other.railPitch;
        return this;
    }

    public DroneFlightState copy() {
        return new DroneFlightState().copyFrom(this);
    }

    /**
     * Whether `other` is within round-off of this state.
     * Position, velocity and input axes are compared within small tolerances; the orientation
     * compares by quaternion {@code dot} within {@link #ATTITUDE_TOLERANCE}; flags and integers
     * match exactly. Airframe fields are only compared when {@code airframe} is set.
     */
    public boolean matches(DroneFlightState other) {
        // These first groups reject only above the tolerance, so a difference exactly equal to it
        // passes; the airframe block below uses <, so the same difference there fails.
        if (Math.abs(x - other.x) > POSITION_TOLERANCE
                || Math.abs(y - other.y) > POSITION_TOLERANCE
                || Math.abs(z - other.z) > POSITION_TOLERANCE) {
            return false;
        }
        if (Math.abs(vx - other.vx) > VELOCITY_TOLERANCE
                || Math.abs(vy - other.vy) > VELOCITY_TOLERANCE
                || Math.abs(vz - other.vz) > VELOCITY_TOLERANCE) {
            return false;
        }
        if (Math.abs(inputSideways - other.inputSideways) > AXIS_TOLERANCE
                || Math.abs(inputVertical - other.inputVertical) > AXIS_TOLERANCE
                || Math.abs(inputForward - other.inputForward) > AXIS_TOLERANCE) {
            return false;
        }
        // Both sides must agree on airframe before the block below is compared, since a state
        // without it carries only defaults there.
        if (armed != other.armed || airframe != other.airframe) {
            return false;
        }
        // Without an airframe the later fields are ignored, so stale values copyFrom left in them
        // cannot cause a mismatch.
        if (!airframe) {
            return true;
        }
        // For unit quaternions q and -q are the same rotation; taking |dot| makes both count as
        // equal, e.g. a dot of -1 gives |-1| - 1 = 0, below 1e-6. Lean, power, throttle, glide and
        // rail pitch reuse the 0.001 position tolerance.
        return this.attitudeReady == other.attitudeReady
                && Math.abs(Math.abs(attitude.dot(other.attitude)) - 1.0) < ATTITUDE_TOLERANCE
                && Math.abs(ratePitch - other.ratePitch) < RATE_TOLERANCE
                && Math.abs(rateYaw - other.rateYaw) < RATE_TOLERANCE
                && Math.abs(rateRoll - other.rateRoll) < RATE_TOLERANCE
                && Math.abs(demandPitch - other.demandPitch) < RATE_TOLERANCE
                && Math.abs(demandYaw - other.demandYaw) < RATE_TOLERANCE
                && Math.abs(demandRoll - other.demandRoll) < RATE_TOLERANCE
                && this.holdX == other.holdX && this.holdY == other.holdY && this.holdZ == other.holdZ
                && this.lastVerticalDir == other.lastVerticalDir
                && Math.abs(leanRateX - other.leanRateX) < POSITION_TOLERANCE
                && Math.abs(leanRateZ - other.leanRateZ) < POSITION_TOLERANCE
                && Math.abs(power - other.power) < POSITION_TOLERANCE
                && Math.abs(planeThrottle - other.planeThrottle) < POSITION_TOLERANCE
                && Math.abs(glideRun - other.glideRun) < POSITION_TOLERANCE
                && this.railSeated == other.railSeated
                && Math.abs(railPitch - other.railPitch) < POSITION_TOLERANCE;
    }

    /**
     * The field order here is the wire format; read must consume the same types in the same order,
     * or every later field shifts.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeDouble(x); buf.writeDouble(y); buf.writeDouble(z);
        buf.writeDouble(vx); buf.writeDouble(vy); buf.writeDouble(vz);
        buf.writeFloat(yRot); buf.writeFloat(xRot);
        buf.writeFloat(inputSideways); buf.writeFloat(inputVertical); buf.writeFloat(inputForward);
        buf.writeFloat(charge);
        buf.writeBoolean(armed);
        buf.writeBoolean(airframe);
        // Ends after the flag, so a state without an airframe sends only the fixed header.
        if (!airframe) {
            return;
        }
        buf.writeBoolean(attitudeReady);
        // Four floats in x, y, z, w order, matching the order read passes to set.
        buf.writeFloat(attitude.x); buf.writeFloat(attitude.y); buf.writeFloat(attitude.z); buf.writeFloat(attitude.w);
        buf.writeDouble(ratePitch); buf.writeDouble(rateYaw); buf.writeDouble(rateRoll);
        buf.writeDouble(demandPitch); buf.writeDouble(demandYaw); buf.writeDouble(demandRoll);
        // The hold anchor uses the buffer's paired int methods; read must call the matching one
        // three times at this point.
        buf.m_130130_(holdX); buf.m_130130_(holdY); buf.m_130130_(holdZ);
        buf.writeByte(lastVerticalDir);
        buf.writeFloat(leanRateX); buf.writeFloat(leanRateZ);
        buf.writeFloat(power);
        buf.writeDouble(planeThrottle);
        buf.writeDouble(glideRun);
        buf.writeBoolean(railSeated);
        buf.writeFloat(railPitch);
    }

    /**
     * Builds a fresh state, so fields absent from the wire keep Java defaults and the identity
     * attitude.
     */
    public static DroneFlightState read(FriendlyByteBuf buf) {
        DroneFlightState state = new DroneFlightState();
        state.x = buf.readDouble(); state.y = buf.readDouble(); state.z = buf.readDouble();
        state.vx = buf.readDouble(); state.vy = buf.readDouble(); state.vz = buf.readDouble();
        state.yRot = buf.readFloat(); state.xRot = buf.readFloat();
        state.inputSideways = buf.readFloat(); state.inputVertical = buf.readFloat(); state.inputForward = buf.readFloat();
        state.charge = buf.readFloat();
        state.armed = buf.readBoolean();
        state.airframe = buf.readBoolean();
        if (!state.airframe) {
            return state;
        }
        state.attitudeReady = buf.readBoolean();
        state.attitude.set(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat());
        state.ratePitch = buf.readDouble(); state.rateYaw = buf.readDouble(); state.rateRoll = buf.readDouble();
        state.demandPitch = buf.readDouble(); state.demandYaw = buf.readDouble(); state.demandRoll = buf.readDouble();
        state.holdX = buf.m_130242_(); state.holdY = buf.m_130242_(); state.holdZ = buf.m_130242_();
        // readByte returns a signed byte, so a value written as 200 would come back as -56.
        state.lastVerticalDir = buf.readByte();
        state.leanRateX = buf.readFloat(); state.leanRateZ = buf.readFloat();
        state.power = buf.readFloat();
        state.planeThrottle = buf.readDouble();
        state.glideRun = buf.readDouble();
        state.railSeated = buf.readBoolean();
        state.railPitch = buf.readFloat();
        return state;
    }
}
