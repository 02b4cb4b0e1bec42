// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraftforge.fml.relauncher;

/**
 * Lacks isClient, isServer.
 */
public enum Side {
    CLIENT,
    SERVER
}
