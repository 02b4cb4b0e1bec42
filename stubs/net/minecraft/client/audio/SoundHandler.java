// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.client.audio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.event.sound.PlayStreamingSourceEvent;
import net.minecraftforge.common.MinecraftForge;

/** Keeps the set of sounds that were played and not yet stopped; no audio is output. */
public class SoundHandler {
    private final List<ISound> playing = new ArrayList<ISound>();

    public void func_147682_a(ISound sound) {
        if (sound == null) {
            return;
        }
        ResourceLocation location = sound.func_147650_b();
        String name = location == null ? "" : location.func_110623_a();
        MinecraftForge.EVENT_BUS.post(new PlaySoundEvent(name, sound));
        if (sound.func_184365_d() == SoundCategory.RECORDS) {
            MinecraftForge.EVENT_BUS.post(new PlayStreamingSourceEvent(name, sound));
        }
        synchronized (this.playing) {
            this.playing.add(sound);
        }
    }

    public void func_147683_b(ISound sound) {
        synchronized (this.playing) {
            this.playing.remove(sound);
        }
    }

    public boolean func_147692_c(ISound sound) {
        synchronized (this.playing) {
            return this.playing.contains(sound);
        }
    }
}
