/*
 * Music disc item that plays the given sound event, stacks to one and sits on the records creative
 * tab.
 */
package com.brisalio.item;

import net.minecraft.item.ItemRecord;
import net.minecraft.util.SoundEvent;

public class ItemSolRecord extends ItemRecord {
    public ItemSolRecord(String recordName, SoundEvent sound){
        super(recordName, sound);
        func_77625_d(1);
        func_77637_a(SolCreativeTabs.RECORDS);
    }
}
