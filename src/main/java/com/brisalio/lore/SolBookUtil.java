/*
 * Builds a book item stack from a title, an author and free text. The text is split into pages of
 * at most 240 characters, with at most 48 pages. Each page is stored on the stack's tag as a
 * serialized text-component string in a "pages" list, next to the title and author. The title and
 * author are capped at 32 characters, and either one falls back to "Sol Note" when it is null or
 * blank.
 */
package com.brisalio.lore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;

public final class SolBookUtil {
    private static final int MAX_PAGE_CHARS = 240;
    private static final int MAX_PAGES = 48;

    private SolBookUtil() {
    }

    public static ItemStack createWrittenBook(String title, String author, String text) {
        ItemStack stack = new ItemStack(Items.field_151164_bB);
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74778_a("title", trim(title, 32));
        tag.func_74778_a("author", trim(author, 32));

        NBTTagList pages = new NBTTagList();
        for (String page : splitPages(text)) {
            ITextComponent component = new TextComponentString(page);
            pages.func_74742_a(new NBTTagString(ITextComponent.Serializer.func_150696_a(component)));
        }
        tag.func_74782_a("pages", pages);
        stack.func_77982_d(tag);
        return stack;
    }

    private static List<String> splitPages(String text) {
        List<String> pages = new ArrayList<String>();
        String remaining = text == null ? "" : text.trim();
        // The page limit silently drops any text left over after the 48th page.
        while (!remaining.isEmpty() && pages.size() < MAX_PAGES) {
            int end = Math.min(MAX_PAGE_CHARS, remaining.length());
            if (end < remaining.length()) {
                // Break at the last newline or space, unless that would leave a very short page.
                int newline = remaining.lastIndexOf('\n', end);
                int space = remaining.lastIndexOf(' ', end);
                end = Math.max(newline, space);
                // lastIndexOf searches backward from index end, so a break character at index 240
                // itself counts, and -1 (no break found) also falls below 80. For example, in a
                // 300-character text whose last space before 240 is at index 50, the break point
                // is rejected, a hard cut at 240 is made, and the remaining 60 characters become
                // page 2.
                if (end < 80) {
                    end = Math.min(MAX_PAGE_CHARS, remaining.length());
                }
            }
            pages.add(remaining.substring(0, end).trim());
            // The break character stays at the front of the remainder, and trim removes it along
            // with any other leading whitespace.
            remaining = remaining.substring(Math.min(end, remaining.length())).trim();
        }
        // Null or blank text still produces a book with one empty page.
        if (pages.isEmpty()) {
            pages.add("");
        }
        return pages;
    }

    private static String trim(String value, int max) {
        // Values longer than max are cut to their first max characters after trimming.
        String safe = value == null || value.trim().isEmpty() ? "Sol Note" : value.trim();
        return safe.length() <= max ? safe : safe.substring(0, max);
    }
}
