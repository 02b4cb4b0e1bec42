// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.Type;

// An event whose handlers are chosen by its type argument too, e.g. RegistryEvent.Register<Block>.
public class GenericEvent<T> extends Event {
    private final Type type;

    public GenericEvent(Type type) {
        this.type = type;
    }

    public Type getGenericType() {
        return type;
    }
}
