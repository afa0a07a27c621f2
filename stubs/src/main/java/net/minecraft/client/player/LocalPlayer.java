// Stand-in for Minecraft's LocalPlayer: position, rotations and motion; each tick it moves by its input and motion.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer {
    public Input input = new Input();
    public float xRotO;
    public float yRotO;
    public float yHeadRotO;
    private double x;
    private double y;
    private double z;
    private float xRot;
    private float yRot;
    private float yHeadRot;
    private Vec3 deltaMovement = Vec3.ZERO;

    public LocalPlayer(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void tick() {
        double yaw = Math.toRadians(yRot);
        double forward = input.forwardImpulse * 0.2;
        double left = input.leftImpulse * 0.2;
        setPos(x + deltaMovement.x() - Math.sin(yaw) * forward + Math.cos(yaw) * left,
                y + deltaMovement.y(),
                z + deltaMovement.z() + Math.cos(yaw) * forward + Math.sin(yaw) * left);
    }

    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.getChat().addMessage(message);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }
}
