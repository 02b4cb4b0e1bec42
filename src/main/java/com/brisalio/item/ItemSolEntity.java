/*
 * Handles right-click use of a single-stack item that summons or moves the player's orb. The
 * client side returns success without acting. The server looks up the orb by server and player
 * UUID, passes it to the summon-or-move helper, plays a sound, sends a chat line and uses up the
 * item.
 */
package com.brisalio.item;

import com.brisalio.entity.EntitySolOrb;
import com.brisalio.util.SolOrbUtil;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;

public class ItemSolEntity extends Item {
    public ItemSolEntity(){
        func_77625_d(1);
        func_77637_a(SolCreativeTabs.CRAFTABLES);
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand){
        ItemStack stack = player.func_184586_b(hand);
        // On the client nothing changes; the orb work runs only against the server world.
        if(world.field_72995_K) return new ActionResult<ItemStack>(EnumActionResult.SUCCESS, stack);
        if(!(player instanceof EntityPlayerMP)) return new ActionResult<ItemStack>(EnumActionResult.PASS, stack);
        EntityPlayerMP mp = (EntityPlayerMP)player;
        EntitySolOrb orb = SolOrbUtil.findOrb(mp.func_184102_h(), mp.func_110124_au());
        SolOrbUtil.summonOrMove(mp, orb);
        world.func_184133_a(null, mp.func_180425_c(), SoundEvents.field_187814_ei, SoundCategory.NEUTRAL, 0.45F, 0.65F);
        mp.func_145747_a(new TextComponentString("[Sol] A body answers the recipe."));
        // Creative-mode players keep the item; everyone else loses one from the stack.
        if(!mp.field_71075_bZ.field_75098_d) stack.func_190918_g(1);
        return new ActionResult<ItemStack>(EnumActionResult.SUCCESS, stack);
    }
}
