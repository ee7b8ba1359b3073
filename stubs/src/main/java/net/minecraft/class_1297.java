// Stand-in for Minecraft's Entity (class_1297): name, position, velocity, yaw, invisibility,
// vehicle and passengers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class class_1297 {
    private final String typeName;
    @Nullable private class_2561 customName;
    private class_243 pos = class_243.field_1353;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private boolean invisible;
    @Nullable private class_1297 vehicle;
    /**
     * This list is handed out live and mutable, whereas Minecraft's getPassengerList gives an
     * immutable list.
     */
    private final List<class_1297> passengers = new ArrayList<>();

    public class_1297(String typeName) {
        this.typeName = typeName;
    }

    /** getName(): the custom name if set, else the type's name. */
    public class_2561 method_5477() {
        return customName != null ? customName : class_2561.method_43470(typeName);
    }

    /** getCustomName() */
    @Nullable public class_2561 method_5797() { return customName; }

    /** setCustomName(name) */
    public void method_5665(@Nullable class_2561 name) { this.customName = name; }

    /** getPos() */
    public class_243 method_19538() { return pos; }

    /** setPosition(x, y, z) */
    public void method_5814(double x, double y, double z) { this.pos = new class_243(x, y, z); }

    /** getVelocity() */
    public class_243 method_18798() { return velocity; }

    /** setVelocity(velocity) */
    public void method_18799(class_243 v) { this.velocity = v; }

    /** setYaw(yaw) */
    public void method_36456(float yaw) { this.yaw = yaw; }

    /** getBodyYaw() */
    public float method_43078() { return yaw; }

    /** isInvisible() */
    public boolean method_5767() { return invisible; }

    /** setInvisible(invisible) */
    public void method_5648(boolean invisible) { this.invisible = invisible; }

    /** getVehicle() */
    @Nullable public class_1297 method_5854() { return vehicle; }

    /** hasVehicle() */
    public boolean method_5765() { return vehicle != null; }

    /** getRootVehicle(): the lowest vehicle, or this entity. */
    public class_1297 method_5668() {
        class_1297 e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    /** getPassengerList() */
    public List<class_1297> method_5685() { return passengers; }

    /** startRiding(vehicle) */
    public boolean method_5804(class_1297 v) {
        // Always succeeds here; Minecraft's startRiding returns false in cases such as a ride that
        // would make a loop.
        method_5848();
        this.vehicle = v;
        v.passengers.add(this);
        return true;
    }

    /** stopRiding() */
    public void method_5848() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }
}
