// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.item;

import net.minecraft.util.SoundEvent;

public class ItemRecord extends Item {
    /** The sound event a client plays where the record is put in. */
    public final SoundEvent sound;

    public ItemRecord(String name, SoundEvent sound) {
        this.field_77777_bU = 1;
        this.sound = sound;
    }
}
