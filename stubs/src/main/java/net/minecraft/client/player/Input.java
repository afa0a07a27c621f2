// Stand-in for Minecraft's Input: the movement keys a player holds.
package net.minecraft.client.player;

public class Input {
    public float forwardImpulse;
    public float leftImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;
}
