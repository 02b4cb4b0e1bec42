// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraftforge.fml.common.registry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;

public class GameRegistry {
    private static final Map<ResourceLocation, Class<? extends TileEntity>> TILE_CLASSES = new HashMap<ResourceLocation, Class<? extends TileEntity>>();
    private static final Map<Class<? extends TileEntity>, ResourceLocation> TILE_IDS = new HashMap<Class<? extends TileEntity>, ResourceLocation>();

    public static synchronized void registerTileEntity(Class<? extends TileEntity> tileEntityClass, ResourceLocation key) {
        Class<? extends TileEntity> old = TILE_CLASSES.get(key);
        if (old != null && old != tileEntityClass) {
            throw new IllegalArgumentException("Tile entity id " + key + " is already registered for " + old.getName());
        }
        TILE_CLASSES.put(key, tileEntityClass);
        TILE_IDS.put(tileEntityClass, key);
    }

    // Id a tile entity of this class is saved under, or null if unregistered.
    public static synchronized ResourceLocation getTileEntityId(Class<? extends TileEntity> tileEntityClass) {
        return TILE_IDS.get(tileEntityClass);
    }
}
