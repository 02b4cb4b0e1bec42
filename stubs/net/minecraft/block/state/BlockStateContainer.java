// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.block.state;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;

/** States are keyed by their property values and a plain metadata value (0-15) for the blocks that have no properties of their own. */
public class BlockStateContainer {
    private final Block block;
    private final List<IProperty<?>> properties;
    private final Map<String, IBlockState> states = new HashMap<String, IBlockState>();
    private final IBlockState base;

    public BlockStateContainer(Block block, IProperty<?>... properties) {
        this.block = block;
        this.properties = Arrays.asList(properties);
        Map<IProperty<?>, Comparable<?>> values = new LinkedHashMap<IProperty<?>, Comparable<?>>();
        for (IProperty<?> property : properties) values.put(property, (Comparable<?>) property.func_177700_c().iterator().next());
        this.base = state(values, 0);
    }

    public IBlockState func_177621_b() { return base; }

    IBlockState state(Map<IProperty<?>, Comparable<?>> values, int meta) {
        // Meta is part of the key, so equal property values with different meta give different
        // states, which the game's states never do.
        String key = values + "#" + meta;
        IBlockState state = states.get(key);
        if (state == null) {
            state = new StateImplementation(block, this, values, meta);
            states.put(key, state);
        }
        return state;
    }

    public static class StateImplementation implements IBlockState {
        private final Block block;
        private final BlockStateContainer container;
        private final Map<IProperty<?>, Comparable<?>> values;
        public final int meta;

        StateImplementation(Block block, BlockStateContainer container, Map<IProperty<?>, Comparable<?>> values, int meta) {
            this.block = block;
            this.container = container;
            this.values = values;
            this.meta = meta;
        }

        @Override
        public Block func_177230_c() { return block; }

        @Override
        public <T extends Comparable<T>, V extends T> IBlockState func_177226_a(IProperty<T> property, V value) {
            if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property.func_177701_a() + " on " + block);
            // Unlike the game, a value outside the property's allowed values is not rejected here.
            Map<IProperty<?>, Comparable<?>> changed = new LinkedHashMap<IProperty<?>, Comparable<?>>(values);
            changed.put(property, value);
            return container.state(changed, meta);
        }

        public IBlockState withMeta(int newMeta) {
            return container.state(values, newMeta & 15);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Comparable<T>> T func_177229_b(IProperty<T> property) {
            if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property.func_177701_a() + " of " + block);
            return (T) values.get(property);
        }

        @Override
        public Material func_185904_a() { return block.func_149688_o(this); }

        @Override
        public boolean isSideSolid(IBlockAccess world, BlockPos pos, EnumFacing side) {
            return block.func_149688_o(this).func_76220_a();
        }

        @Override
        public String toString() {
            return block.getRegistryName() + (values.isEmpty() ? "" : values.toString()) + (meta == 0 ? "" : "#" + meta);
        }
    }
}
