// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraftforge.event.world;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.eventhandler.Event;

public class NoteBlockEvent extends Event {
    private final World world;
    private final BlockPos pos;
    private final int noteId;

    public NoteBlockEvent(World world, BlockPos pos, IBlockState state, int note) {
        this.world = world;
        this.pos = pos;
        this.noteId = note;
    }

    public World getWorld() {
        return world;
    }

    public BlockPos getPos() {
        return pos;
    }

    public int getVanillaNoteId() {
        return noteId;
    }

    public static class Play extends NoteBlockEvent {
        /**
         * Drops instrument; the game's Play event keeps it and lets handlers change it and the
         * note.
         */
        public Play(World world, BlockPos pos, IBlockState state, int note, int instrument) {
            super(world, pos, state, note);
        }
    }
}
