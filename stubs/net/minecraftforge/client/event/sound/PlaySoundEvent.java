// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.audio.ISound;
import net.minecraftforge.fml.common.eventhandler.Event;

/**
 * Lacks Forge's setResultSound, so no sound can be replaced or muted.
 */
public class PlaySoundEvent extends Event {
    private final String name;
    private final ISound sound;

    public PlaySoundEvent(String name, ISound sound) {
        this.name = name;
        this.sound = sound;
    }

    public String getName() {
        return this.name;
    }

    public ISound getSound() {
        return this.sound;
    }
}
