// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraftforge.fml.common.event;

import java.io.File;

import org.apache.logging.log4j.Logger;

public class FMLPreInitializationEvent {
    private final File modConfigurationDirectory;
    private final Logger log;

    public FMLPreInitializationEvent(File modConfigurationDirectory, Logger log) {
        this.modConfigurationDirectory = modConfigurationDirectory;
        this.log = log;
    }

    public File getModConfigurationDirectory() {
        return modConfigurationDirectory;
    }

    public Logger getModLog() {
        return log;
    }
}
