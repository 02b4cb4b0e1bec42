// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.util;

/**
 * Declares none of the game's progress methods.
 */
public interface IProgressUpdate {
}
