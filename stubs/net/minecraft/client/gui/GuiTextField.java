// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.client.gui;

/** A one-line text box that really edits its text; drawing is a no-op. */
public class GuiTextField {
    private final FontRenderer fontRenderer;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private String text = "";
    private int maxStringLength = 32;
    private int cursorPosition;
    private int cursorCounter;
    private boolean focused;

    public GuiTextField(int id, FontRenderer fontRenderer, int x, int y, int width, int height) {
        this.fontRenderer = fontRenderer;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public String func_146179_b() {
        return this.text;
    }

    public void func_146180_a(String text) {
        this.text = text.length() > this.maxStringLength ? text.substring(0, this.maxStringLength) : text;
        this.cursorPosition = this.text.length();
    }

    public void func_146203_f(int length) {
        this.maxStringLength = length;
        if (this.text.length() > length) {
            this.text = this.text.substring(0, length);
            this.cursorPosition = Math.min(this.cursorPosition, length);
        }
    }

    public void func_146195_b(boolean focused) {
        this.focused = focused;
    }

    public void func_146178_a() {
        ++this.cursorCounter;
    }

    public void func_146194_f() {
    }

    /**
     * Only single-character edits and cursor moves are handled; Minecraft's field also supports
     * text selection, Ctrl shortcuts and the clipboard.
     */
    public boolean func_146201_a(char typedChar, int keyCode) {
        if (!this.focused) {
            return false;
        }
        switch (keyCode) {
            case 14:
                if (this.cursorPosition > 0) {
                    this.text = this.text.substring(0, this.cursorPosition - 1) + this.text.substring(this.cursorPosition);
                    --this.cursorPosition;
                }
                return true;
            case 211:
                if (this.cursorPosition < this.text.length()) {
                    this.text = this.text.substring(0, this.cursorPosition) + this.text.substring(this.cursorPosition + 1);
                }
                return true;
            case 199:
                this.cursorPosition = 0;
                return true;
            case 207:
                this.cursorPosition = this.text.length();
                return true;
            case 203:
                this.cursorPosition = Math.max(0, this.cursorPosition - 1);
                return true;
            case 205:
                this.cursorPosition = Math.min(this.text.length(), this.cursorPosition + 1);
                return true;
            default:
                if (typedChar == '\u00a7' || typedChar < ' ' || typedChar == 127) {
                    return false;
                }
                if (this.text.length() < this.maxStringLength) {
                    this.text = this.text.substring(0, this.cursorPosition) + typedChar + this.text.substring(this.cursorPosition);
                    ++this.cursorPosition;
                }
                return true;
        }
    }

    public boolean func_146192_a(int mouseX, int mouseY, int mouseButton) {
        boolean inside = mouseX >= this.x && mouseX < this.x + this.width
                && mouseY >= this.y && mouseY < this.y + this.height;
        // Every click sets focus here, and the cursor is placed from the start of the text;
        // Minecraft's field changes focus only when it may lose focus and counts its scroll
        // offset.
        this.focused = inside;
        if (inside && mouseButton == 0 && this.fontRenderer != null) {
            int offset = Math.max(0, mouseX - this.x - 4);
            this.cursorPosition = this.fontRenderer.func_78269_a(this.text, offset).length();
        }
        return inside;
    }
}
