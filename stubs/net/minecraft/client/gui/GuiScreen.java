// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.client.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/** Screen state and input handling; every draw call is a no-op. */
public class GuiScreen {
    public Minecraft field_146297_k;
    public FontRenderer field_146289_q;
    public List<GuiButton> field_146292_n = new ArrayList<GuiButton>();
    public int field_146294_l;
    public int field_146295_m;

    public void func_146280_a(Minecraft mc, int width, int height) {
        this.field_146297_k = mc;
        this.field_146289_q = mc.field_71466_p;
        this.field_146294_l = width;
        this.field_146295_m = height;
        // Forge posts its init events around clearing the buttons and calling initGui; this stub
        // posts none.
        this.field_146292_n.clear();
        this.func_73866_w_();
    }

    public void func_73866_w_() {
    }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
    }

    public void func_73876_c() {
    }

    public void func_146281_b() {
    }

    public boolean func_73868_f() {
        return true;
    }

    protected void func_146284_a(GuiButton button) throws IOException {
    }

    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        if (keyCode == 1) {
            this.field_146297_k.func_147108_a(null);
        }
    }

    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        if (mouseButton != 0) {
            return;
        }
        for (int i = 0; i < this.field_146292_n.size(); ++i) {
            GuiButton button = this.field_146292_n.get(i);
            // The button's action runs directly here, with no press sound and no Forge action
            // events before or after it, unlike Forge's screen.
            if (button.func_146116_c(this.field_146297_k, mouseX, mouseY)) {
                this.func_146284_a(button);
                return;
            }
        }
    }

    /** Mouse events are fed in through typeKey/clickMouse instead; nothing is read here. */
    public void func_146274_d() throws IOException {
    }

    /** Launcher entry: one typed key, as keyTyped receives it. */
    public void typeKey(char typedChar, int keyCode) throws IOException {
        this.func_73869_a(typedChar, keyCode);
    }

    /** Launcher entry: one mouse press at screen coordinates. */
    public void clickMouse(int mouseX, int mouseY, int mouseButton) throws IOException {
        this.func_73864_a(mouseX, mouseY, mouseButton);
    }

    public void func_146276_q_() {
    }

    public static void func_73734_a(int left, int top, int right, int bottom, int color) {
    }

    protected void func_73733_a(int left, int top, int right, int bottom, int startColor, int endColor) {
    }

    public static void func_146110_a(int x, int y, float u, float v, int width, int height, float textureWidth, float textureHeight) {
    }

    public void func_73729_b(int x, int y, int textureX, int textureY, int width, int height) {
    }

    public void func_73732_a(FontRenderer fontRenderer, String text, int x, int y, int color) {
    }

    public void func_73731_b(FontRenderer fontRenderer, String text, int x, int y, int color) {
    }
}
