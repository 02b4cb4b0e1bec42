// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraftforge.oredict;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistryEntry;

// A shaped recipe: pattern rows, then char/ingredient pairs (an Item, a Block or an ItemStack).
public class ShapedOreRecipe extends IForgeRegistryEntry.Impl<IRecipe> implements IRecipe {
    private final ItemStack output;
    private final int width;
    private final int height;
    private final Object[] cells;

    public ShapedOreRecipe(ResourceLocation group, ItemStack result, Object... recipe) {
        this.output = result;
        List<String> rows = new ArrayList<String>();
        int i = 0;
        while (i < recipe.length && recipe[i] instanceof String) {
            rows.add((String) recipe[i++]);
        }
        if (rows.isEmpty() || rows.size() > 3) {
            throw new IllegalArgumentException("Shaped recipe needs 1 to 3 pattern rows");
        }
        Map<Character, Object> keys = new HashMap<Character, Object>();
        for (; i < recipe.length; i += 2) {
            if (!(recipe[i] instanceof Character) || i + 1 >= recipe.length) {
                throw new IllegalArgumentException("Shaped recipe keys must be char/ingredient pairs, at " + i);
            }
            Object ingredient = recipe[i + 1];
            // Only Item, Block and ItemStack are accepted here; Forge also takes ore-dictionary
            // names given as strings, and Ingredient values.
            if (!(ingredient instanceof Item || ingredient instanceof Block || ingredient instanceof ItemStack)) {
                throw new IllegalArgumentException("Unsupported ingredient for '" + recipe[i] + "': " + ingredient);
            }
            keys.put((Character) recipe[i], ingredient);
        }
        this.width = rows.get(0).length();
        this.height = rows.size();
        if (width < 1 || width > 3) {
            throw new IllegalArgumentException("Shaped recipe rows must be 1 to 3 wide");
        }
        this.cells = new Object[width * height];
        for (int y = 0; y < height; y++) {
            String row = rows.get(y);
            if (row.length() != width) {
                throw new IllegalArgumentException("Shaped recipe rows differ in width");
            }
            for (int x = 0; x < width; x++) {
                char c = row.charAt(x);
                if (c == ' ') {
                    continue;
                }
                if (!keys.containsKey(Character.valueOf(c))) {
                    throw new IllegalArgumentException("Pattern symbol '" + c + "' has no ingredient");
                }
                cells[y * width + x] = keys.get(Character.valueOf(c));
            }
        }
    }

    @Override
    public ItemStack func_77571_b() {
        return output;
    }

    // grid3x3: 9 stacks, row by row (null or empty for a free slot); the pattern may sit anywhere it fits.
    public boolean matches(ItemStack[] grid3x3) {
        if (grid3x3 == null || grid3x3.length != 9) {
            throw new IllegalArgumentException("Expected a 3x3 grid of 9 stacks");
        }
        // Each placement is tried, but never the mirrored pattern, which Forge's recipe also
        // accepts by default.
        for (int dx = 0; dx + width <= 3; dx++) {
            for (int dy = 0; dy + height <= 3; dy++) {
                if (matchesAt(grid3x3, dx, dy)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchesAt(ItemStack[] grid, int dx, int dy) {
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                int px = x - dx;
                int py = y - dy;
                Object ingredient = px >= 0 && px < width && py >= 0 && py < height ? cells[py * width + px] : null;
                ItemStack stack = grid[y * 3 + x];
                boolean empty = stack == null || stack.func_190926_b();
                // Only the item is compared, so an ItemStack ingredient's metadata is ignored;
                // Forge also checks metadata unless it is the wildcard value.
                if (ingredient == null ? !empty : empty || stack.func_77973_b() != itemOf(ingredient)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Item itemOf(Object ingredient) {
        if (ingredient instanceof Block) {
            return Item.func_150898_a((Block) ingredient);
        }
        if (ingredient instanceof ItemStack) {
            return ((ItemStack) ingredient).func_77973_b();
        }
        return (Item) ingredient;
    }
}
