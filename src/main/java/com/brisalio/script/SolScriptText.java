/*
 * Reads script source text from an item stack, preferring a string stored under one of three NBT
 * keys and otherwise joining the pages of a book-type item. extract is the single source of text:
 * hasScript tests whether that text is non-blank, and isExplicitScript accepts either a dedicated
 * key or a header line found by firstMeaningfulLine. Every method is static and keeps no state.
 */
package com.brisalio.script;

import java.util.Locale;

import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.common.util.Constants;

public final class SolScriptText {
    private SolScriptText() {
    }

    /**
     * Keys are checked in a fixed order, so SolScript wins over Program and Program over
     * SyzygyProgram; a key holding a non-string type is skipped. Every missing case returns ""
     * rather than null.
     */
    public static String extract(ItemStack stack) {
        if (stack == null || stack.func_190926_b()) {
            return "";
        }
        NBTTagCompound tag = stack.func_77978_p();
        if (tag != null) {
            if (tag.func_150297_b("SolScript", Constants.NBT.TAG_STRING)) {
                return tag.func_74779_i("SolScript");
            }
            if (tag.func_150297_b("Program", Constants.NBT.TAG_STRING)) {
                return tag.func_74779_i("Program");
            }
            if (tag.func_150297_b("SyzygyProgram", Constants.NBT.TAG_STRING)) {
                return tag.func_74779_i("SyzygyProgram");
            }
        }
        if (isBook(stack)) {
            return extractBookText(stack);
        }
        return "";
    }

    public static boolean hasScript(ItemStack stack) {
        return !extract(stack).trim().isEmpty();
    }

    /**
     * A dedicated key counts even when its string is empty, so this can be true while hasScript is
     * false. Otherwise the header must be the first non-comment line: "# note; SolScript v2"
     * splits at the semicolon into "SolScript v2", which matches the "solscript " prefix.
     */
    public static boolean isExplicitScript(ItemStack stack) {
        NBTTagCompound tag = stack == null ? null : stack.func_77978_p();
        if (tag != null && (tag.func_150297_b("SolScript", Constants.NBT.TAG_STRING)
                || tag.func_150297_b("Program", Constants.NBT.TAG_STRING)
                || tag.func_150297_b("SyzygyProgram", Constants.NBT.TAG_STRING))) {
            return true;
        }
        String first = firstMeaningfulLine(extract(stack));
        return "solscript".equalsIgnoreCase(first)
                || "syzygy script".equalsIgnoreCase(first)
                || first.toLowerCase(Locale.ROOT).startsWith("solscript ");
    }

    public static boolean isBook(ItemStack stack) {
        if (stack == null || stack.func_190926_b()) {
            return false;
        }
        Item item = stack.func_77973_b();
        return item == Items.field_151164_bB
                || item == Items.field_151099_bA
                || item == Items.field_151122_aG;
    }

    /**
     * Blank pages are dropped and the rest are joined with single newlines, so the pages "a", " "
     * and "b" give "a" and "b" on two lines.
     */
    private static String extractBookText(ItemStack stack) {
        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null || !tag.func_150297_b("pages", Constants.NBT.TAG_LIST)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        NBTTagList pages = tag.func_150295_c("pages", Constants.NBT.TAG_STRING);
        for (int i = 0; i < pages.func_74745_c(); i++) {
            String raw = pages.func_150307_f(i);
            String text = pageText(raw);
            if (!text.trim().isEmpty()) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(text);
            }
        }
        return builder.toString();
    }

    /**
     * If the page does not parse as a text component, literal backslash-n and backslash-quote
     * sequences become a real newline and a real quote.
     */
    private static String pageText(String raw) {
        if (raw == null || raw.isEmpty()) {
            return "";
        }
        try {
            ITextComponent component = ITextComponent.Serializer.func_150699_a(raw);
            if (component != null) {
                return component.func_150260_c();
            }
        } catch (RuntimeException ignored) {
            // Not a JSON text component; fall back to the raw page text.
        }
        return raw.replace("\\n", "\n").replace("\\\"", "\"");
    }

    /**
     * Semicolons act as line breaks, and lines starting with #, // or -- are skipped; the result
     * is never null.
     */
    private static String firstMeaningfulLine(String script) {
        if (script == null) {
            return "";
        }
        String[] lines = script.replace(';', '\n').split("\\r?\\n");
        for (String line : lines) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty() && !trimmed.startsWith("#") && !trimmed.startsWith("//") && !trimmed.startsWith("--")) {
                return trimmed;
            }
        }
        return "";
    }
}
