// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.entity;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.ai.EntityLookHelper;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public abstract class EntityLiving extends EntityLivingBase {
    protected int field_70728_aV;
    private EntityLookHelper lookHelper;

    public EntityLiving(World world) {
        super(world);
    }

    public EntityLookHelper func_70671_ap() {
        if (lookHelper == null) lookHelper = new EntityLookHelper(this);
        return lookHelper;
    }

    /** A player's right-click on the entity. */
    public final boolean func_184230_a(EntityPlayer player, EnumHand hand) {
        // This goes straight to the interact hook; Minecraft first handles leads here.
        return func_184645_a(player, hand);
    }

    protected boolean func_184645_a(EntityPlayer player, EnumHand hand) { return false; }

    /**
     * Spawning is always allowed here; Minecraft checks the block below the entity.
     */
    public boolean func_70601_bi() { return true; }
    public boolean func_70692_ba() { return true; }
    public void func_180430_e(float distance, float damageMultiplier) {}
    protected void func_184231_a(double y, boolean onGround, IBlockState state, BlockPos pos) {}
}
