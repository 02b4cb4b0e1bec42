/*
 * Reads a JSON resource of lore books once and caches it. Each entry becomes a book item stack
 * whose tag holds a title, author, version stamp, volume number, JSON text-component pages and two
 * display lore lines. replaceInventory writes these stacks into an inventory's leading slots and
 * empties every later slot. It only replaces slots whose stack differs, and it flags the inventory
 * once if anything changed. bookCount, pageCount and joinMessage report figures from the same
 * cached payload. A missing, unreadable or invalid resource throws IllegalStateException on first
 * use.
 */
package com.brisalio.lore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.init.Items;
import net.minecraft.inventory.InventoryBasic;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;

public final class SolDefaultLoreBooks {
    /**
     * The resource's version field must equal this string, or loading fails. It is also stamped on
     * every book built.
     */
    public static final String VERSION = "halo-problem-json-pages-v1";
    private static final String RESOURCE_PATH = "/assets/brisalio/lore/default_lore_books.json";
    private static final Gson GSON = new Gson();
    /**
     * This field stays null after a failed load, so the next call reads the resource again.
     */
    private static LorePayload cachedPayload;

    private SolDefaultLoreBooks() {
    }

    public static boolean replaceInventory(InventoryBasic inventory) {
        LorePayload payload = payload();
        boolean changed = false;
        int bookCount = payload.books == null ? 0 : payload.books.size();
        // Given 3 books and a 9-slot inventory, slots 0–2 get books and slots 3–8 are cleared.
        // Books beyond the inventory size are never placed.
        for (int slot = 0; slot < inventory.func_70302_i_(); slot++) {
            ItemStack desired = slot < bookCount ? createBook(payload, slot) : ItemStack.field_190927_a;
            ItemStack existing = inventory.func_70301_a(slot);
            // Skipping equal stacks lets a repeat call on an inventory that is already up to date
            // change nothing and return false.
            if (!sameStack(existing, desired)) {
                inventory.func_70299_a(slot, desired);
                changed = true;
            }
        }
        if (changed) {
            // This is called at most once per call, and only when at least one slot was written.
            inventory.func_70296_d();
        }
        return changed;
    }

    public static int bookCount() {
        LorePayload payload = payload();
        return payload.books == null ? 0 : payload.books.size();
    }

    /**
     * A null pages list counts as zero, while null entries inside a list still count as pages.
     */
    public static int pageCount() {
        int count = 0;
        LorePayload payload = payload();
        if (payload.books == null) {
            return 0;
        }
        for (LoreBook book : payload.books) {
            if (book.pages != null) {
                count += book.pages.size();
            }
        }
        return count;
    }

    public static String joinMessage() {
        return "[Sol] I absorbed The Black Hole With A Halo Problem: "
            + bookCount() + " physical volumes, "
            + pageCount() + " pages, no orphaned words. The archive is now part of my default inventory.";
    }

    private static ItemStack createBook(LorePayload payload, int index) {
        LoreBook book = payload.books.get(index);
        ItemStack stack = new ItemStack(Items.field_151164_bB);
        NBTTagCompound tag = new NBTTagCompound();
        // If a book has no title, the fallback joins the prefix and a two-digit volume number, so
        // the first book with prefix "Vol" becomes "Vol 01".
        tag.func_74778_a("title", safe(book.title, payload.titlePrefix + " " + String.format("%02d", index + 1)));
        tag.func_74778_a("author", safe(payload.author, "Sol"));
        tag.func_74768_a("generation", 0);
        tag.func_74778_a("SolLoreVersion", VERSION);
        tag.func_74768_a("SolLoreVolume", index + 1);

        NBTTagList pages = new NBTTagList();
        if (book.pages != null) {
            for (String page : book.pages) {
                JsonObject component = new JsonObject();
                // Each page is wrapped as a JSON object holding only a "text" property, and a null
                // page becomes empty text.
                component.addProperty("text", page == null ? "" : page);
                pages.func_74742_a(new NBTTagString(GSON.toJson(component)));
            }
        }
        tag.func_74782_a("pages", pages);

        NBTTagCompound display = new NBTTagCompound();
        NBTTagList lore = new NBTTagList();
        // Without a lore string, the first line reads like "Volume 2 of 5".
        lore.func_74742_a(new NBTTagString(safe(book.lore, "Volume " + (index + 1) + " of " + bookCount())));
        lore.func_74742_a(new NBTTagString("Sol default archive"));
        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        stack.func_77982_d(tag);
        return stack;
    }

    private static LorePayload payload() {
        if (cachedPayload != null) {
            return cachedPayload;
        }
        InputStream stream = SolDefaultLoreBooks.class.getResourceAsStream(RESOURCE_PATH);
        if (stream == null) {
            throw new IllegalStateException("Missing Sol default lore resource: " + RESOURCE_PATH);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            // Gson fills LorePayload and LoreBook by field name, so the JSON keys must match these
            // field names.
            LorePayload payload = GSON.fromJson(new JsonParser().parse(reader), LorePayload.class);
            // A payload is rejected unless it parses, its version matches, and it has at least one
            // book.
            if (payload == null || !VERSION.equals(payload.version)
                || payload.books == null || payload.books.isEmpty()) {
                throw new IllegalStateException("Invalid Sol default lore payload: " + RESOURCE_PATH);
            }
            cachedPayload = payload;
            return payload;
        } catch (IOException exc) {
            throw new IllegalStateException("Could not read Sol default lore resource: " + RESOURCE_PATH, exc);
        }
    }

    private static boolean sameStack(ItemStack left, ItemStack right) {
        if (left == null) {
            left = ItemStack.field_190927_a;
        }
        if (right == null) {
            right = ItemStack.field_190927_a;
        }
        // An empty stack equals only another empty stack, and null is treated as empty.
        if (left.func_190926_b() || right.func_190926_b()) {
            return left.func_190926_b() && right.func_190926_b();
        }
        // Non-empty stacks match only if their counts are equal and both ItemStack comparisons
        // agree.
        return left.func_190916_E() == right.func_190916_E()
            && ItemStack.func_179545_c(left, right)
            && ItemStack.func_77970_a(left, right);
    }

    private static String safe(String value, String fallback) {
        // The kept value is returned untrimmed, unlike SolBookUtil.trim.
        return value == null || value.trim().isEmpty() ? fallback : value;
    }

    private static final class LorePayload {
        String version;
        String titlePrefix;
        String author;
        List<LoreBook> books;
    }

    private static final class LoreBook {
        String title;
        String lore;
        List<String> pages;
    }
}
