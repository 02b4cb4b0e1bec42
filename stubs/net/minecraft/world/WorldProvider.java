// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.world;

import net.minecraftforge.client.IRenderHandler;

public class WorldProvider {
    private final int dimension;
    private IRenderHandler skyRenderer;

    public WorldProvider(int dimension) {
        this.dimension = dimension;
    }

    public int getDimension() { return dimension; }
    public boolean func_76569_d() { return dimension == 0; }
    public IRenderHandler getSkyRenderer() { return skyRenderer; }
    public void setSkyRenderer(IRenderHandler renderer) { this.skyRenderer = renderer; }
}
