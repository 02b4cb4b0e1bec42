/*
 * Sets the fixed properties of a plain block: rock material, hardness 0.6, light value 0.4 (15 ×
 * 0.4 gives light level 6), and the CRAFTABLES creative tab.
 */
package com.brisalio.block;

import com.brisalio.item.SolCreativeTabs;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;

public class BlockSolBuildSiteMarker extends Block {
    public BlockSolBuildSiteMarker() {
        super(Material.field_151576_e);
        func_149711_c(0.6F);
        func_149715_a(0.4F);
        func_149672_a(SoundType.field_185852_e);
        func_149647_a(SolCreativeTabs.CRAFTABLES);
    }
}
