// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

/** Measures text as 6 px per character (formatting codes take no room); drawing is a no-op. */
public class FontRenderer {
    /**
     * Every character counts as a fixed 6 px here, unlike Minecraft's font, which measures each
     * glyph by its own width, so trimmed and wrapped text can split at different places than in
     * the game.
     */
    private static final int CHAR_WIDTH = 6;

    public int func_78256_a(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                ++i;
            } else {
                width += CHAR_WIDTH;
            }
        }
        return width;
    }

    public String func_78269_a(String text, int width) {
        int used = 0;
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i += 2;
                continue;
            }
            if (used + CHAR_WIDTH > width) {
                break;
            }
            used += CHAR_WIDTH;
            ++i;
        }
        return text.substring(0, i);
    }

    public List<String> func_78271_c(String text, int wrapWidth) {
        List<String> lines = new ArrayList<String>();
        for (String paragraph : text.split("\n", -1)) {
            wrap(paragraph, Math.max(CHAR_WIDTH, wrapWidth), lines);
        }
        return lines;
    }

    private void wrap(String text, int wrapWidth, List<String> lines) {
        String rest = text;
        while (func_78256_a(rest) > wrapWidth) {
            int fit = func_78269_a(rest, wrapWidth).length();
            int cut = rest.lastIndexOf(' ', fit);
            if (cut <= 0) {
                cut = Math.max(1, fit);
            }
            lines.add(rest.substring(0, cut));
            rest = rest.substring(cut);
            while (rest.startsWith(" ")) {
                rest = rest.substring(1);
            }
        }
        lines.add(rest);
    }

    public int func_78276_b(String text, int x, int y, int color) {
        return x + func_78256_a(text);
    }

    public int func_175065_a(String text, float x, float y, int color, boolean dropShadow) {
        return (int) x + func_78256_a(text);
    }
}
