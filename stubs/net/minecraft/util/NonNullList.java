// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> delegate = new ArrayList<E>();

    public static <E> NonNullList<E> func_191196_a() { return new NonNullList<E>(); }

    @Override
    public E get(int index) { return delegate.get(index); }

    @Override
    public void add(int index, E element) { delegate.add(index, java.util.Objects.requireNonNull(element)); }

    @Override
    public E set(int index, E element) { return delegate.set(index, java.util.Objects.requireNonNull(element)); }

    @Override
    public E remove(int index) { return delegate.remove(index); }

    @Override
    public int size() { return delegate.size(); }
}
