/*
 * Screen for choosing what to build at a marker block: preset buttons fill in a blueprint id and a
 * default prompt, the text field can be edited, and submitting sends the marker position,
 * blueprint id and prompt through SolNetwork.sendBuildSitePrompt and then closes the screen.
 * Preset buttons use ids 20 plus their list index, so the click handler maps them back by
 * subtraction, while ids 1 and 2 are submit and cancel.
 */
package com.brisalio.client.gui;

import com.brisalio.network.SolNetwork;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.input.Keyboard;

@SideOnly(Side.CLIENT)
public class GuiSolBuildSiteMarker extends GuiScreen {
    private final BlockPos markerPos;
    private final List<Preset> presets = new ArrayList<Preset>();
    private GuiTextField promptField;
    /**
     * Starts as the first preset's id, so submitting without picking a preset uses it.
     */
    private String selectedBlueprint = "black_marker";

    public GuiSolBuildSiteMarker(BlockPos markerPos) {
        this.markerPos = markerPos;
        this.presets.add(new Preset("Black Marker", "black_marker", "Build a permanent black marker here."));
        this.presets.add(new Preset("Lamp Post", "lamp_post", "Build a permanent lamp post here."));
        this.presets.add(new Preset("Small Terminal", "small_terminal", "Build a permanent small terminal here."));
        this.presets.add(new Preset("Signal Spire", "signal_spire", "Raise a permanent signal spire here."));
        this.presets.add(new Preset("Watcher Ring", "watcher_ring", "Build a permanent watcher ring around this marker."));
        this.presets.add(new Preset("Archive Node", "archive_node", "Build a permanent archive node here."));
        this.presets.add(new Preset("Clock Tower Original", "structure:clocktower:original_20260629", "Summon the recovered Clock Tower lineage stage here, anchored on this marker."));
        this.presets.add(new Preset("Clock Tower Static", "structure:clocktower:vanilla_static_20260706", "Summon the static Clock Tower recovery stage here, anchored on this marker."));
    }

    /**
     * Rebuilds all buttons and a new text field; the old field's text is read first so typed text
     * carries over the rebuild, and the first preset's prompt is used the first time.
     */
    public void func_73866_w_() {
        this.field_146292_n.clear();
        int centerX = this.field_146294_l / 2;
        // Example: with field_146295_m at 240, 240/2 - 105 = 15, which is raised to 24.
        int top = Math.max(24, this.field_146295_m / 2 - 105);

        String prompt = this.promptField == null ? this.presets.get(0).prompt : this.promptField.func_146179_b();
        this.promptField = new GuiTextField(0, this.field_146289_q, centerX - 150, top + 138, 300, 20);
        this.promptField.func_146203_f(220);
        this.promptField.func_146195_b(true);
        this.promptField.func_146180_a(prompt);

        int gridX = centerX - 150;
        int gridY = top + 26;
        for (int i = 0; i < this.presets.size(); ++i) {
            Preset preset = this.presets.get(i);
            // Two columns 154 apart and rows 22 apart; eight presets fill four rows ending at
            // top+112, and a ninth would start at top+114 and reach the "Prompt:" label drawn at
            // top+126.
            int x = gridX + (i % 2) * 154;
            int y = gridY + (i / 2) * 22;
            this.field_146292_n.add(new GuiButton(20 + i, x, y, 146, 20, preset.label));
        }

        this.field_146292_n.add(new GuiButton(1, centerX - 150, top + 166, 146, 20, "Ask Sol to Build"));
        this.field_146292_n.add(new GuiButton(2, centerX + 4, top + 166, 146, 20, "Cancel"));
    }

    protected void func_146284_a(GuiButton button) throws IOException {
        if (button.field_146127_k == 1) {
            this.submit();
            return;
        }
        if (button.field_146127_k == 2) {
            this.field_146297_k.func_147108_a(null);
            return;
        }

        // Any other button id outside the preset range is ignored.
        int presetIndex = button.field_146127_k - 20;
        if (presetIndex < 0 || presetIndex >= this.presets.size()) {
            return;
        }
        Preset preset = this.presets.get(presetIndex);
        this.selectedBlueprint = preset.blueprint;
        // Picking a preset replaces whatever had been typed in the field.
        this.promptField.func_146180_a(preset.prompt);
        this.promptField.func_146195_b(true);
    }

    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        // Escape closes without sending, the same way as the Cancel button.
        if (keyCode == Keyboard.KEY_ESCAPE) {
            this.field_146297_k.func_147108_a(null);
            return;
        }
        if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) {
            this.submit();
            return;
        }
        // All other keys go to the text field.
        this.promptField.func_146201_a(typedChar, keyCode);
    }

    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        super.func_73864_a(mouseX, mouseY, mouseButton);
        this.promptField.func_146192_a(mouseX, mouseY, mouseButton);
    }

    public void func_73876_c() {
        this.promptField.func_146178_a();
    }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_();
        int centerX = this.field_146294_l / 2;
        int top = Math.max(24, this.field_146295_m / 2 - 105);

        this.func_73732_a(this.field_146289_q, "Sol Build Site Marker", centerX, top, 0xCFEFEB);
        this.func_73732_a(this.field_146289_q, "Choose a known blueprint or write what should be built here.", centerX, top + 12, 0x8DAFAB);
        this.func_73731_b(this.field_146289_q, "Known schematics:", centerX - 150, top + 16, 0xA8C8C4);
        this.func_73731_b(this.field_146289_q, "Prompt:", centerX - 150, top + 126, 0xA8C8C4);

        this.promptField.func_146194_f();
        this.func_73731_b(this.field_146289_q, "Selected: " + this.selectedBlueprint, centerX - 150, top + 193, 0x6F918D);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    public boolean func_73868_f() {
        return false;
    }

    /**
     * A blank prompt gets a sentence built from the blueprint id, for example "lamp_post" gives
     * "Build a permanent lamp post here."; ids with colons stay unchanged apart from underscores.
     */
    private void submit() {
        String prompt = this.promptField.func_146179_b().trim();
        if (prompt.isEmpty()) {
            prompt = "Build a permanent " + this.selectedBlueprint.replace('_', ' ') + " here.";
        }
        SolNetwork.sendBuildSitePrompt(this.markerPos, this.selectedBlueprint, prompt);
        this.field_146297_k.func_147108_a(null);
    }

    /**
     * label is the button text, blueprint is the id sent to the server, and prompt is the text put
     * into the field.
     */
    private static class Preset {
        private final String label;
        private final String blueprint;
        private final String prompt;

        private Preset(String label, String blueprint, String prompt) {
            this.label = label;
            this.blueprint = blueprint;
            this.prompt = prompt;
        }
    }
}
