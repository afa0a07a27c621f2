// Stand-in for Minecraft's ClientLevel: the world the host joins; the mod only sees that one is loaded.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
