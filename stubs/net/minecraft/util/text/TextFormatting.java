// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.util.text;

public enum TextFormatting {
    /**
     * Only four of the game's formatting codes are here.
     */
    DARK_AQUA('3'), DARK_PURPLE('5'), GRAY('7'), AQUA('b');

    private final char code;

    TextFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() { return "\u00a7" + code; }
}
