/*
 * Declares two record sound events in the brisalio namespace, built when the class initialises and
 * passed to the sound-event registry by the annotated subscriber when its registration event
 * fires.
 */
package com.brisalio.sound;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

@Mod.EventBusSubscriber(modid = "brisalio")
public final class SolSounds {

    public static final String RADIO_SKY_CHOIR_PATH = "records.radio_sky_choir";
    public static final String FOUR_TWENTY_PATH = "records.four_twenty";

    public static final SoundEvent RECORD_RADIO_SKY_CHOIR = create(RADIO_SKY_CHOIR_PATH);
    public static final SoundEvent RECORD_FOUR_TWENTY = create(FOUR_TWENTY_PATH);

    private SolSounds() {
    }

    /**
     * The empty body still forces class initialisation, so calling it early makes sure both events
     * exist.
     */
    public static void init() {
    }

    @SubscribeEvent
    public static void registerSounds(RegistryEvent.Register<SoundEvent> event) {
        event.getRegistry().registerAll(RECORD_RADIO_SKY_CHOIR, RECORD_FOUR_TWENTY);
    }

    /**
     * One id serves as both the sound id and the registry name, so records.four_twenty becomes
     * brisalio:records.four_twenty.
     */
    private static SoundEvent create(String path) {
        ResourceLocation id = new ResourceLocation("brisalio", path);
        return new SoundEvent(id).setRegistryName(id);
    }
}
