/*
 * Builds disc item stacks whose track details live in a tag compound, and reads them back for
 * display. createStack copies a CustomDiscEntry's fields into a fresh tag, and the overrides below
 * read those keys to produce the name, the fixed rarity, a "spectral" check and tooltip lines. A
 * stack without a tag still works, falling back to a generic name and a single tooltip line.
 */
package com.brisalio.item;

import com.brisalio.audio.CustomDiscEntry;

import java.util.List;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.item.EnumRarity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.util.Constants;

public class ItemDynamicSolDisc extends Item {
    public ItemDynamicSolDisc(){
        func_77625_d(1);
        func_77637_a(SolCreativeTabs.RECORDS);
    }

    public ItemStack createStack(CustomDiscEntry entry){
        ItemStack stack = new ItemStack(this);
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74778_a("TrackId", entry.trackId);
        tag.func_74778_a("Title", entry.title);
        tag.func_74778_a("SourceFile", entry.sourceFile);
        // The duration is rounded to whole seconds before it is stored, so 183.6 is stored as 184
        // and 183.4 as 183.
        tag.func_74768_a("DurationSeconds", Math.round(entry.durationSeconds));
        tag.func_74778_a("VisualizerProfile", entry.visualizerProfile);
        // The importer value is always "server", whatever the entry holds.
        tag.func_74778_a("ImportedBy", "server");
        tag.func_74778_a("Waveform", entry.waveformFile);
        stack.func_77982_d(tag);
        return stack;
    }

    public String getTrackId(ItemStack stack){
        NBTTagCompound tag = stack.func_77978_p();
        return tag == null ? "" : tag.func_74779_i("TrackId");
    }

    @Override
    public String func_77653_i(ItemStack stack){
        NBTTagCompound tag = stack.func_77978_p();
        // The title is appended only when the Title key exists, so untitled stacks show the bare
        // name.
        if(tag != null && tag.func_74764_b("Title")) return "Dynamic Sol Disc - " + tag.func_74779_i("Title");
        return "Dynamic Sol Disc";
    }

    @Override
    public EnumRarity func_77613_e(ItemStack stack){ return EnumRarity.RARE; }

    @Override
    public boolean func_77636_d(ItemStack stack){ return stack.func_77942_o() && stack.func_77978_p().func_74779_i("VisualizerProfile").contains("spectral"); }

    @Override
    public void func_77624_a(ItemStack stack, World worldIn, List<String> tooltip, ITooltipFlag flagIn){
        NBTTagCompound tag = stack.func_77978_p();
        if(tag == null){
            tooltip.add(TextFormatting.DARK_PURPLE + "Recovered audio artifact. The sky recognizes it.");
            return;
        }
        // Tagged stacks repeat the flavour line; the early return above keeps the track lines off
        // untagged stacks.
        tooltip.add(TextFormatting.DARK_PURPLE + "Recovered audio artifact. The sky recognizes it.");
        // The track line is added unconditionally, unlike the optional source and duration lines.
        tooltip.add(TextFormatting.GRAY + "Track: " + tag.func_74779_i("TrackId"));
        if(tag.func_74764_b("SourceFile")) tooltip.add(TextFormatting.GRAY + "Source: " + tag.func_74779_i("SourceFile"));
        if(tag.func_74764_b("DurationSeconds")) tooltip.add(TextFormatting.GRAY + "Duration: " + tag.func_74762_e("DurationSeconds") + "s");
        // The program note appears when any of the three keys holds a string; createStack never
        // writes these keys.
        if(tag.func_150297_b("SolScript", Constants.NBT.TAG_STRING) || tag.func_150297_b("Program", Constants.NBT.TAG_STRING) || tag.func_150297_b("SyzygyProgram", Constants.NBT.TAG_STRING)) tooltip.add(TextFormatting.AQUA + "Contains SolScript program.");
    }
}
