// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.block;

import net.minecraft.block.material.Material;

/** A block with no behaviour of its own beyond its material and whether a placement may replace it. */
public class BlockSimple extends Block {
    public BlockSimple(Material material, boolean replaceable) {
        super(material);
        this.replaceable = replaceable;
    }
}
