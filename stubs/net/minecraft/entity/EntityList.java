// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.entity;

import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.EntityRegistry;

public class EntityList {
    public static ResourceLocation func_191301_a(Entity entity) {
        // Players get minecraft:player here; the game gives null, as players are unregistered.
        if (entity instanceof EntityPlayer) return new ResourceLocation("minecraft", "player");
        if (entity instanceof EntityItem) return new ResourceLocation("minecraft", "item");
        return EntityRegistry.getEntityName(entity.getClass());
    }
}
