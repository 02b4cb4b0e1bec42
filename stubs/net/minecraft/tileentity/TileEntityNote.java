// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.tileentity;

import net.minecraft.init.SoundEvents;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.NoteBlockEvent;

public class TileEntityNote extends TileEntity {
    public byte field_145879_a;
    public boolean field_145880_i;

    /** Plays the note when the block above is air: posts the note block event, which a handler may cancel. */
    public void func_175108_a(World world, BlockPos pos) {
        if (!world.func_175623_d(pos.func_177984_a())) return;
        NoteBlockEvent.Play event = new NoteBlockEvent.Play(world, pos, world.func_180495_p(pos), field_145879_a, 0);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        world.func_184133_a(null, pos, SoundEvents.field_190021_aL, net.minecraft.util.SoundCategory.BLOCKS, 3.0F, 1.0F);
    }
}
