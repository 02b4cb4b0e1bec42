/*
 * Client terminal screen that sends typed or button-chosen commands to a console block position
 * through SolNetwork and shows replies in a scrollable output log. The layout is rebuilt on each
 * init, but the output list survives, so a reused instance such as CHAT_BRIDGE keeps its history.
 * The static active field points at the instance most recently initialized and still open. onChat
 * reads that field, so chat lines with the Syzygy or SolScript prefixes land in that screen
 * whichever instance the handler was registered on. Every append wraps the text, trims the log to
 * 120 lines and snaps the view back to the newest output.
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
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/** In-world command-block style terminal for a Syzygy console. */
@SideOnly(Side.CLIENT)
public class GuiSyzygyConsole extends GuiScreen {
    /** Shared terminal that is not tied to a placed console. */
    public static final GuiSyzygyConsole CHAT_BRIDGE = new GuiSyzygyConsole(BlockPos.field_177992_a);

    /**
     * Number of output rows drawn at once; scroll also clamps against this window size.
     */
    private static final int OUTPUT_LINES = 7;
    /**
     * Static so the chat handler can find the open screen; it is set on init and cleared on close
     * only by the screen that owns it.
     */
    private static GuiSyzygyConsole active;

    private final BlockPos consolePos;
    private final List<String> output = new ArrayList<String>();
    private GuiTextField terminalField;
    /**
     * Lines scrolled back from the newest output; 0 shows the latest seven lines.
     */
    private int scrollOffset;

    public GuiSyzygyConsole(BlockPos consolePos) {
        this.consolePos = consolePos;
    }

    @Override
    public void func_73866_w_() {
        active = this;
        field_146292_n.clear();
        int centerX = this.field_146294_l / 2;
        // The top edge is clamped to 12: a height of 240 gives 120 - 126 = -6, so the layout
        // starts at 12. Rendering repeats this formula and must stay in step with it.
        int top = Math.max(12, this.field_146295_m / 2 - 126);

        terminalField = new GuiTextField(0, field_146289_q, centerX - 150, top + 138, 300, 20);
        terminalField.func_146203_f(240);
        terminalField.func_146195_b(true);
        // The field starts holding help, so pressing Enter on a fresh screen sends it at once.
        terminalField.func_146180_a("help");

        // Button ids choose the command in the action handler and do not follow visual order: 8
        // and 9 sit on the second row, 6 and 7 on the third.
        field_146292_n.add(new GuiButton(1, centerX - 150, top + 162, 70, 20, "Send"));
        field_146292_n.add(new GuiButton(2, centerX - 74, top + 162, 70, 20, "Play"));
        field_146292_n.add(new GuiButton(3, centerX + 2, top + 162, 70, 20, "Stop"));
        field_146292_n.add(new GuiButton(4, centerX + 78, top + 162, 72, 20, "Eject"));
        field_146292_n.add(new GuiButton(5, centerX - 150, top + 186, 94, 20, "GPIO Status"));
        field_146292_n.add(new GuiButton(8, centerX - 50, top + 186, 94, 20, "Pulse Note"));
        field_146292_n.add(new GuiButton(9, centerX + 50, top + 186, 100, 20, "Self-test"));
        field_146292_n.add(new GuiButton(10, centerX - 150, top + 210, 94, 20, "Help"));
        field_146292_n.add(new GuiButton(6, centerX - 50, top + 210, 94, 20, "Note Read"));
        field_146292_n.add(new GuiButton(7, centerX + 50, top + 210, 100, 20, "Jukebox Read"));
        // The greeting is added only to an empty log, so reopening a reused instance does not
        // repeat it.
        if (output.isEmpty()) {
            append("[Syzygy] help lists topics; Pulse Note drives every detected note circuit once.");
        }
    }

    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        // Id 1 sends the field text, the other listed ids each send a fixed command string, and
        // any other id does nothing.
        if (button.field_146127_k == 1) {
            submit();
        } else if (button.field_146127_k == 2) {
            send("play");
        } else if (button.field_146127_k == 3) {
            send("stop");
        } else if (button.field_146127_k == 4) {
            send("eject");
        } else if (button.field_146127_k == 5) {
            send("gpio status");
        } else if (button.field_146127_k == 6) {
            send("note read");
        } else if (button.field_146127_k == 7) {
            send("jukebox read");
        } else if (button.field_146127_k == 8) {
            send("note play all");
        } else if (button.field_146127_k == 9) {
            send("selftest");
        } else if (button.field_146127_k == 10) {
            send("help");
        }
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        // Escape and Enter are checked before the field sees the key, so Enter submits the command
        // instead of going to the text field.
        if (keyCode == Keyboard.KEY_ESCAPE) {
            field_146297_k.func_147108_a(null);
        } else if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) {
            submit();
        } else if (keyCode == Keyboard.KEY_PRIOR) {
            // PgUp moves three lines toward older output and PgDn three lines toward newer.
            scroll(3);
        } else if (keyCode == Keyboard.KEY_NEXT) {
            scroll(-3);
        } else {
            terminalField.func_146201_a(typedChar, keyCode);
        }
    }

    @Override
    public void func_146274_d() throws IOException {
        super.func_146274_d();
        // Only the sign of the wheel delta counts, so any wheel movement scrolls exactly three
        // lines.
        int wheel = Mouse.getEventDWheel();
        if (wheel != 0) {
            scroll(wheel > 0 ? 3 : -3);
        }
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        super.func_73864_a(mouseX, mouseY, mouseButton);
        terminalField.func_146192_a(mouseX, mouseY, mouseButton);
    }

    @Override
    public void func_73876_c() {
        terminalField.func_146178_a();
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        int centerX = this.field_146294_l / 2;
        int top = Math.max(12, this.field_146295_m / 2 - 126);

        func_73732_a(field_146289_q, "Syzygy Console", centerX, top, 0xFFD879);
        func_73732_a(field_146289_q, "Command-block style Sol terminal + six-sided redstone GPIO.", centerX, top + 12, 0xC4E8DE);
        func_73731_b(field_146289_q, "Live output:", centerX - 150, top + 30, 0xE8D8A8);
        func_73734_a(centerX - 152, top + 41, centerX + 152, top + 124, 0xB0050B0D);

        // The window ends scrollOffset lines before the newest line; for example, 20 lines at
        // offset 3 draw indices 10 to 16.
        int first = Math.max(0, output.size() - OUTPUT_LINES - scrollOffset);
        int last = Math.max(0, output.size() - scrollOffset);
        int y = top + 45;
        for (int i = first; i < last; i++) {
            func_73731_b(field_146289_q, output.get(i), centerX - 148, y, 0xB9CFCB);
            y += 10;
        }
        // The scroll hint appears only when the log is longer than one window.
        if (output.size() > OUTPUT_LINES) {
            func_73731_b(field_146289_q, "wheel/PgUp/PgDn", centerX + 60, top + 113, 0x667A78);
        }

        func_73731_b(field_146289_q, "Command (try help note):", centerX - 150, top + 128, 0xE8D8A8);
        terminalField.func_146194_f();

        func_73731_b(field_146289_q, "Lights: amber=disc  cyan=play  red=pulse", centerX - 150, top + 234, 0xA8874A);
        func_73731_b(field_146289_q, "Console: " + consolePos.func_177958_n() + " " + consolePos.func_177956_o() + " "
                + consolePos.func_177952_p(), centerX - 150, top + 244, 0x6F918D);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    private void submit() {
        String command = terminalField.func_146179_b().trim();
        // Blank or whitespace-only input is dropped with no echo and no network traffic.
        if (!command.isEmpty()) {
            send(command);
        }
    }

    private void send(String command) {
        // The local echo comes before the network send, and the command is put back in the field
        // and refocused so it can be edited or resent.
        append("> " + command);
        SolNetwork.sendSyzygyCommand(consolePos, command);
        terminalField.func_146180_a(command);
        terminalField.func_146195_b(true);
    }

    @Override
    public void func_146281_b() {
        // Only the owning screen clears active, so a newer screen that has already claimed it
        // keeps receiving chat.
        if (active == this) {
            active = null;
        }
    }

    @SubscribeEvent
    public void onChat(ClientChatReceivedEvent event) {
        // Syzygy and SolScript chat lines are redirected into the open console's output.
        GuiSyzygyConsole screen = active;
        // Returns early when no console is open, leaving chat untouched.
        if (screen == null || event.getMessage() == null) {
            return;
        }
        String text = event.getMessage().func_150260_c();
        // Matching lines are copied into the console and cancelled so they do not also appear in
        // normal chat.
        if (text.startsWith("[Syzygy") || text.startsWith("[SolScript]")) {
            screen.append(text);
            event.setCanceled(true);
        }
    }

    private void append(String line) {
        // Each wrapped piece returned for width 292 becomes its own output line.
        for (String wrapped : field_146289_q.func_78271_c(line, 292)) {
            output.add(wrapped);
        }
        // The oldest lines are dropped until at most 120 remain.
        while (output.size() > 120) {
            output.remove(0);
        }
        // Resetting the offset jumps the view to the newest line whenever output arrives.
        scrollOffset = 0;
    }

    private void scroll(int amount) {
        // The offset stays between 0 and the number of lines beyond one window: 20 lines allow 0
        // to 13, and 13 shows indices 0 to 6. With seven lines or fewer it is always 0.
        int history = Math.max(0, output.size() - OUTPUT_LINES);
        scrollOffset = Math.max(0, Math.min(history, scrollOffset + amount));
    }
}
