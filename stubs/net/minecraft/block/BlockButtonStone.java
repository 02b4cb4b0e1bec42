// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.block;

public class BlockButtonStone extends BlockButton {
    public BlockButtonStone() {
        super(20);
    }
}
