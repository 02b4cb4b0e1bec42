// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.util.text;

public class TextComponentString implements ITextComponent {
    private final String text;

    public TextComponentString(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public String func_150260_c() { return text; }

    /**
     * Bare text, not the game's debug form.
     */
    @Override
    public String toString() { return text; }
}
