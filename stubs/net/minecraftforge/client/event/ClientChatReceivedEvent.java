// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraftforge.client.event;

import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.fml.common.eventhandler.Event;

/** Cancelable: a canceled chat line is not shown. */
public class ClientChatReceivedEvent extends Event {
    private ITextComponent message;

    public ClientChatReceivedEvent(byte type, ITextComponent message) {
        this.message = message;
    }

    public ITextComponent getMessage() {
        return this.message;
    }

    public void setMessage(ITextComponent message) {
        this.message = message;
    }
}
