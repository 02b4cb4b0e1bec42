/*
 * Builds and draws a client-side title screen: a column of five navigation buttons over a layered,
 * animated backdrop with a text logo, a rotating splash line, a header panel with a seven-segment
 * clock face, a text ribbon, a route-status bar, a tower badge and a round emblem. The layout
 * switches to compact sizes whenever field_146294_l is below 620 or field_146295_m is below 300.
 * On every frame the screen reads the latest snapshot from CloudflaredRouteMonitor and from the
 * nested ClockTowerStatusMonitor. ClockTowerStatusMonitor polls a JSON status endpoint on its own
 * daemon thread and publishes immutable snapshots through a volatile field, so drawing shows the
 * last result without waiting on a request. All animation comes from the wall clock rather than
 * from frame counts.
 */
package com.brisalio.client.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brisalio.BrisaLioMod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiMultiplayer;
import net.minecraft.client.gui.GuiOptions;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiWorldSelection;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.client.GuiModList;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.opengl.GL11;

/**
 * Forge keeps this class on the client side only, so nothing here may be touched from server-side
 * code.
 */
@SideOnly(Side.CLIENT)
public class GuiSolArchiveMainMenu extends GuiScreen {
    /**
     * Drawn stretched across the whole screen as the first layer of each frame, underneath the
     * translucent overlays.
     */
    private static final ResourceLocation PANORAMA = new ResourceLocation("minecraft", "textures/gui/title/background/panorama_0.png");

    /**
     * Button ids are matched in func_146284_a. Screen position comes from the order the buttons
     * are added, not from the id, so Mods (id 5) is still the third row.
     */
    private static final int BUTTON_SINGLEPLAYER = 1;
    private static final int BUTTON_MULTIPLAYER = 2;
    private static final int BUTTON_OPTIONS = 3;
    private static final int BUTTON_QUIT = 4;
    private static final int BUTTON_MODS = 5;

    /**
     * Colors are packed as ARGB with alpha in the top byte. Most draw calls pass them through
     * withAlpha, which replaces that byte and keeps the RGB part.
     */
    private static final int PANEL = 0xA0101622;
    private static final int PANEL_EDGE = 0xCC72D6FF;
    private static final int GOLD = 0xFFE9C46A;
    private static final int BLUE = 0xFF75E6FF;
    private static final int PINK = 0xFFFF6FAE;
    private static final int GREEN = 0xFF79F29A;
    private static final int AMBER = 0xFFFFC857;
    private static final int RED = 0xFFFF5D73;
    private static final int WHITE = 0xFFEAF8FF;
    /**
     * Fourteen entries, each shown for 7 seconds by currentSplashQuote, so the whole list cycles
     * every 98 seconds. Adding or removing an entry changes that cycle.
     */
    private static final String[] SPLASH_QUOTES = new String[] {
        "The moon is listening!",
        "The sky accepted input!",
        "Do not play at noon!",
        "Jukebox. Terminal. Apology pending.",
        "Now with ritual GPIO!",
        "Ask Sol why it built that.",
        "Clock tower remembers!",
        "Redstone is the data bus!",
        "One block at a time!",
        "Recovered from 2012!",
        "Sunlight has a waveform!",
        "Build here, then explain it.",
        "Portal pair stabilized!",
        "The console sees the sky."
    };

    /**
     * Clears the button list before adding, so repeated calls (for example after a resize) do not
     * stack duplicate buttons. Example: at 854x480 the layout is not compact, startY = max(118,
     * 240 - 18) = 222, and rows fall at 222, 246, 270, 294 and 318. At 427x240 the layout is
     * compact: buttons are 230x18, startY = max(88, 114) = 114, and rows are 21 apart.
     */
    @Override
    public void func_73866_w_() {
        // Both monitors are also started from func_73863_a. For ClockTowerStatusMonitor only the
        // first call starts a thread, and later calls return at once.
        CloudflaredRouteMonitor.INSTANCE.ensureStarted();
        ClockTowerStatusMonitor.INSTANCE.ensureStarted();
        this.field_146292_n.clear();

        boolean compact = this.field_146294_l < 620 || this.field_146295_m < 300;
        int buttonWidth = compact ? 230 : 270;
        int buttonHeight = compact ? 18 : 20;
        int centerX = this.field_146294_l / 2;
        int startY = compact ? Math.max(88, this.field_146295_m / 2 - 6) : Math.max(118, this.field_146295_m / 2 - 18);
        int gap = compact ? 3 : 4;

        this.field_146292_n.add(new GuiButton(BUTTON_SINGLEPLAYER, centerX - buttonWidth / 2, startY, buttonWidth, buttonHeight, "Singleplayer"));
        this.field_146292_n.add(new GuiButton(BUTTON_MULTIPLAYER, centerX - buttonWidth / 2, startY + (buttonHeight + gap), buttonWidth, buttonHeight, "Multiplayer"));
        this.field_146292_n.add(new GuiButton(BUTTON_MODS, centerX - buttonWidth / 2, startY + (buttonHeight + gap) * 2, buttonWidth, buttonHeight, "Mods"));
        this.field_146292_n.add(new GuiButton(BUTTON_OPTIONS, centerX - buttonWidth / 2, startY + (buttonHeight + gap) * 3, buttonWidth, buttonHeight, "Options"));
        this.field_146292_n.add(new GuiButton(BUTTON_QUIT, centerX - buttonWidth / 2, startY + (buttonHeight + gap) * 4, buttonWidth, buttonHeight, "Quit"));
    }

    /**
     * Dispatches on the button id. Each sub-screen gets this screen as its parent, and an id not
     * listed here does nothing.
     */
    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        if (button.field_146127_k == BUTTON_SINGLEPLAYER) {
            this.field_146297_k.func_147108_a(new GuiWorldSelection(this));
        } else if (button.field_146127_k == BUTTON_MULTIPLAYER) {
            this.field_146297_k.func_147108_a(new GuiMultiplayer(this));
        } else if (button.field_146127_k == BUTTON_OPTIONS) {
            this.field_146297_k.func_147108_a(new GuiOptions(this, this.field_146297_k.field_71474_y));
        } else if (button.field_146127_k == BUTTON_MODS) {
            this.field_146297_k.func_147108_a(new GuiModList(this));
        } else if (button.field_146127_k == BUTTON_QUIT) {
            this.field_146297_k.func_71400_g();
        }
    }

    /**
     * Drawing order sets the layering: the background comes first, then the panels and emblem,
     * then super draws the buttons, and the splash line comes last so it sits above everything
     * else.
     */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        CloudflaredRouteMonitor.INSTANCE.ensureStarted();
        ClockTowerStatusMonitor.INSTANCE.ensureStarted();
        boolean compact = this.field_146294_l < 620 || this.field_146295_m < 300;
        // Seconds within a two-minute window, from 0.0 up to just under 120.0, so every time-based
        // animation below repeats on that period.
        float time = (System.currentTimeMillis() % 120000L) / 1000.0F;

        drawBackgroundField();
        drawMinecraftLogo(compact);
        drawNeoririsHeader(compact, time);
        drawArchiveRibbon(compact, time);
        // Compact screens get a small, unlabelled emblem near the bottom-right corner. Wide
        // screens get a larger one with labels, kept at least 94 from the left and top edges.
        if (compact) {
            drawSolEntity(this.field_146294_l - 82, this.field_146295_m - 74, 18, false);
        } else if (this.field_146294_l >= 620) {
            drawSolEntity(Math.max(94, this.field_146294_l - 168), Math.max(94, this.field_146295_m - 142), 32, true);
        } else {
            drawSolEntity(this.field_146294_l / 2, 114, 34, true);
        }
        drawRouteStatus(compact, time);
        drawClockTowerBadge(this.field_146294_l, this.field_146295_m, time);
        super.func_73863_a(mouseX, mouseY, partialTicks);
        drawSplashQuote(compact);
    }

    /**
     * Paints the panorama over the full screen and then darkens it with translucent bands. One
     * band covers the whole screen, one covers the top up to 96 high, one covers the bottom from
     * field_146295_m - 96, and a thin strip 4 high sits at the very top.
     */
    private void drawBackgroundField() {
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        field_146297_k.func_110434_K().func_110577_a(PANORAMA);
        func_146110_a(0, 0, 0.0F, 0.0F, this.field_146294_l, this.field_146295_m, this.field_146294_l, this.field_146295_m);

        func_73733_a(0, 0, this.field_146294_l, this.field_146295_m, 0xA807090A, 0xC7100B08);
        func_73733_a(0, 0, this.field_146294_l, Math.min(this.field_146295_m, 96), 0x66000000, 0x18000000);
        func_73733_a(0, Math.max(0, this.field_146295_m - 96), this.field_146294_l, this.field_146295_m, 0x00000000, 0xDD050404);
        func_73734_a(0, 0, this.field_146294_l, 4, 0xEE030506);
    }

    /**
     * logoWidth is used only to centre the text block horizontally. The word is drawn twice at
     * scale 2 or 3, offset by (1, -1), to give a two-tone look.
     */
    private void drawMinecraftLogo(boolean compact) {
        int logoWidth = compact ? Math.min(262, this.field_146294_l - 70) : Math.min(430, this.field_146294_l - 160);
        int x = this.field_146294_l / 2 - logoWidth / 2;
        int y = compact ? 26 : 34;

        func_73734_a(x + 3, y + 6, x + logoWidth + 3, y + (compact ? 42 : 58), 0x33101010);
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(x, y, 0.0F);
        GlStateManager.func_179152_a(compact ? 2.0F : 3.0F, compact ? 2.0F : 3.0F, 1.0F);
        func_73731_b(this.field_146289_q, "MINECRAFT", 0, 0, 0xAA1E2025);
        func_73731_b(this.field_146289_q, "MINECRAFT", 1, -1, 0xB5B9BEC6);
        GlStateManager.func_179121_F();

        func_73732_a(this.field_146289_q, "JAVA EDITION", this.field_146294_l / 2, y + (compact ? 34 : 50), 0xDDEAF8FF);
    }

    /**
     * The splash anchor is recomputed from the same logo geometry as drawMinecraftLogo, so the two
     * must change together. Example at width 854, not compact: logoWidth = 430 and logoRight =
     * 642, so quoteX = min(758, max(499, 546)) = 546.
     */
    private void drawSplashQuote(boolean compact) {
        int logoWidth = compact ? Math.min(262, this.field_146294_l - 70) : Math.min(430, this.field_146294_l - 160);
        int logoRight = this.field_146294_l / 2 + logoWidth / 2;
        int logoY = compact ? 26 : 34;
        String quote = currentSplashQuote();
        int quoteX = Math.min(this.field_146294_l - (compact ? 72 : 96), Math.max(this.field_146294_l / 2 + 72, logoRight - (compact ? 58 : 96)));
        int quoteY = logoY + (compact ? 16 : 22);
        float baseScale = compact ? 0.72F : 0.92F;
        // A sine wave with a 900 ms period, so the scale breathes between baseScale - 0.035 and
        // baseScale + 0.035.
        float pulse = (float) Math.sin(((System.currentTimeMillis() % 900L) / 900.0D) * Math.PI * 2.0D);
        float scale = baseScale + pulse * 0.035F;
        int textWidth = this.field_146289_q.func_78256_a(quote);

        GlStateManager.func_179094_E();
        // A depth of 250 keeps the tilted splash in front of the buttons drawn earlier in the
        // frame.
        GlStateManager.func_179109_b(quoteX, quoteY, 250.0F);
        GlStateManager.func_179114_b(-19.0F, 0.0F, 0.0F, 1.0F);
        GlStateManager.func_179152_a(scale, scale, 1.0F);
        func_73732_a(this.field_146289_q, quote, 1, -8, 0xD0101010);
        func_73732_a(this.field_146289_q, quote, 0, -9, withAlpha(GOLD, 245));
        // An underline 10 wider than the measured text, drawn in the same tilted, scaled space as
        // the quote.
        func_73734_a(-textWidth / 2 - 5, 2, textWidth / 2 + 5, 4, withAlpha(PINK, 155));
        GlStateManager.func_179121_F();
    }

    /**
     * Picks the entry by 7-second slot. Example: at 98000 ms the slot is 14, and 14 % 14 selects
     * index 0.
     */
    private String currentSplashQuote() {
        long slot = System.currentTimeMillis() / 7000L;
        return SPLASH_QUOTES[(int) (slot % SPLASH_QUOTES.length)];
    }

    /**
     * Reads the clock snapshot once, so every field drawn in this panel comes from the same fetch.
     * The panel is at most 420 or 520 wide, shrunk to fit the screen minus both side margins.
     */
    private void drawNeoririsHeader(boolean compact, float time) {
        ClockTowerStatusMonitor.Snapshot clock = ClockTowerStatusMonitor.INSTANCE.snapshot();
        int x = compact ? 10 : 20;
        int y = compact ? 10 : 18;
        int panelWidth = Math.min(this.field_146294_l - x * 2, compact ? 420 : 520);
        int panelHeight = compact ? 62 : 74;
        // glow varies from 70 to 145 (see pulseAlpha), which gives the status text an alpha of 209
        // to 224 while the snapshot is ok.
        int glow = pulseAlpha(time, 70, 75);

        func_73734_a(x, y, x + panelWidth, y + panelHeight, PANEL);
        func_73734_a(x, y, x + panelWidth, y + 1, withAlpha(BLUE, 190));
        func_73734_a(x, y + panelHeight - 1, x + panelWidth, y + panelHeight, withAlpha(PINK, 150));
        func_73734_a(x, y, x + 1, y + panelHeight, withAlpha(BLUE, 150));
        func_73734_a(x + panelWidth - 1, y, x + panelWidth, y + panelHeight, withAlpha(PINK, 150));

        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(x + 11, y + 9, 0.0F);
        GlStateManager.func_179152_a(compact ? 1.35F : 1.65F, compact ? 1.35F : 1.65F, 1.0F);
        func_73731_b(this.field_146289_q, "NEORIRIS", 0, 0, WHITE);
        GlStateManager.func_179121_F();

        int faceWidth = compact ? 42 : 50;
        int faceHeight = compact ? 56 : 68;
        int faceX = x + panelWidth - faceWidth - 13;
        int faceY = y + 3;
        drawMiniClockFace(faceX, faceY, faceWidth, faceHeight, clock.faceBits, clock.ok, time);

        // Text width stops short of the clock face but never drops below 80. Example: a 520-wide
        // panel with a 50-wide face gives faceX = x + 457, so textWidth = 433.
        int textWidth = Math.max(80, faceX - x - 24);
        func_73731_b(this.field_146289_q, "Read-only clock face", x + 12, y + (compact ? 33 : 38), withAlpha(GOLD, 235));
        // A failed or loading snapshot shows only its status text, in red. A good one shows
        // status, players and ping joined by bars.
        String status = clock.ok
                ? "Server " + clock.status + " | " + clock.players + " | " + clock.ping
                : clock.status;
        func_73731_b(this.field_146289_q, trim(status, textWidth), x + 12, y + (compact ? 45 : 51), withAlpha(clock.ok ? BLUE : RED, clock.ok ? 195 + glow / 5 : 220));
        if (!compact) {
            String detail = "Face " + clock.faceBits + " | " + clock.version + " | up " + clock.uptime;
            func_73731_b(this.field_146289_q, trim(detail, textWidth), x + 12, y + 63, withAlpha(WHITE, 205));
        }
    }

    /**
     * Draws a seven-segment digit from seven '1'/'0' characters. Index 0 is the top bar, 1 the
     * upper right, 2 the lower right, 3 the bottom, 4 the lower left, 5 the upper left and 6 the
     * middle, the usual a-to-g order. Unlit segments are still drawn faintly, and a live snapshot
     * uses brighter gold than the amber of a stale one.
     */
    private void drawMiniClockFace(int x, int y, int width, int height, String bits, boolean live, float time) {
        String safeBits = normalizeFaceBits(bits);
        int active = withAlpha(live ? GOLD : AMBER, live ? 235 : 155);
        int inactive = withAlpha(0xFF806735, live ? 42 : 28);
        int edge = withAlpha(live ? BLUE : RED, live ? 130 : 95);
        int glow = pulseAlpha(time, 24, 28);

        func_73734_a(x - 3, y - 3, x + width + 3, y + height + 3, 0x66101820);
        func_73734_a(x - 2, y - 2, x + width + 2, y + height + 2, withAlpha(0xFF061018, 205));
        func_73734_a(x - 2, y - 2, x + width + 2, y - 1, edge);
        func_73734_a(x - 2, y + height + 1, x + width + 2, y + height + 2, edge);

        // Sizes scale with the box. Example for 50x68: thickness = 4.25, gap = 1.9125, marginY =
        // 3.06, preferredLength = 20, and the vertical limit is 20.74, so segments are 20 long.
        // For the compact 42x56 box the length is 16.8.
        float thickness = Math.max(3.0F, width * 0.085F);
        float gap = Math.max(1.5F, thickness * 0.45F);
        float marginY = Math.max(2.0F, height * 0.045F);
        float preferredLength = Math.max(13.0F, width * 0.40F);
        // Solves for the bar length that fits three horizontal bar thicknesses, four gaps and two
        // vertical bars inside the top and bottom margins. The drawn digit then spans 3
        // thicknesses + 4 gaps + 2 lengths.
        float maxVerticalLength = (height - marginY * 2.0F - thickness * 3.0F - gap * 4.0F) / 2.0F;
        float segmentLength = Math.max(8.0F, Math.min(preferredLength, maxVerticalLength));
        float halfLength = segmentLength / 2.0F;
        float halfThickness = thickness / 2.0F;
        float centerX = x + width / 2.0F;
        // Vertical bars sit halfLength + halfThickness + gap from the centre, which leaves one gap
        // between them and the ends of the horizontal bars.
        float leftX = centerX - halfLength - halfThickness - gap;
        float rightX = centerX + halfLength + halfThickness + gap;
        float topY = y + marginY + halfThickness;
        float upperY = topY + halfThickness + gap + halfLength;
        float middleY = upperY + halfLength + gap + halfThickness;
        float lowerY = middleY + halfThickness + gap + halfLength;
        float bottomY = lowerY + halfLength + gap + halfThickness;

        drawSegment(safeBits.charAt(0) == '1', centerX, topY, segmentLength, thickness, false, active, inactive, glow);
        drawSegment(safeBits.charAt(6) == '1', centerX, middleY, segmentLength, thickness, false, active, inactive, glow);
        drawSegment(safeBits.charAt(3) == '1', centerX, bottomY, segmentLength, thickness, false, active, inactive, glow);

        drawSegment(safeBits.charAt(5) == '1', leftX, upperY, segmentLength, thickness, true, active, inactive, glow);
        drawSegment(safeBits.charAt(1) == '1', rightX, upperY, segmentLength, thickness, true, active, inactive, glow);
        drawSegment(safeBits.charAt(4) == '1', leftX, lowerY, segmentLength, thickness, true, active, inactive, glow);
        drawSegment(safeBits.charAt(2) == '1', rightX, lowerY, segmentLength, thickness, true, active, inactive, glow);
    }

    /**
     * The glow halo, 3 longer and 3 thicker, is drawn first so the bar itself covers its centre.
     * Only lit segments get the halo.
     */
    private void drawSegment(boolean enabled, float cx, float cy, float length, float thickness, boolean vertical, int active, int inactive, int glow) {
        if (enabled) {
            drawSegmentBar(cx, cy, length + 3.0F, thickness + 3.0F, vertical, withAlpha(GOLD, glow));
        }
        drawSegmentBar(cx, cy, length, thickness, vertical, enabled ? active : inactive);
    }

    /**
     * Half sizes are rounded to whole units with a minimum of 1, so a very thin bar still shows.
     * Vertical bars reuse the horizontal shape after the 90-degree call about the z axis, centred
     * on (cx, cy).
     */
    private void drawSegmentBar(float cx, float cy, float length, float thickness, boolean vertical, int color) {
        int halfLength = Math.max(1, Math.round(length / 2.0F));
        int halfThickness = Math.max(1, Math.round(thickness / 2.0F));
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(cx, cy, 0.0F);
        if (vertical) {
            GlStateManager.func_179114_b(90.0F, 0.0F, 0.0F, 1.0F);
        }
        func_73734_a(-halfLength, -halfThickness, halfLength, halfThickness, color);
        GlStateManager.func_179121_F();
    }

    /**
     * Always returns exactly 7 characters: input is cut to its first 7, anything but '1' becomes
     * '0', and short input is padded with '0'. Examples: "10x1" gives "1001000", "110110111" gives
     * "1101101", and null gives all zeros.
     */
    private String normalizeFaceBits(String bits) {
        if (bits == null) {
            return "0000000";
        }
        StringBuilder builder = new StringBuilder(7);
        for (int i = 0; i < bits.length() && builder.length() < 7; i++) {
            char c = bits.charAt(i);
            builder.append(c == '1' ? '1' : '0');
        }
        while (builder.length() < 7) {
            builder.append('0');
        }
        return builder.toString();
    }

    /**
     * A fixed text panel anchored to the right edge: 10 in from the edge when compact, 28
     * otherwise. When compact, its second line shares the row at x + 126 instead of taking two
     * extra rows.
     */
    private void drawArchiveRibbon(boolean compact, float time) {
        int panelWidth = compact ? Math.min(this.field_146294_l - 20, 300) : Math.min(460, this.field_146294_l - 120);
        int x = compact ? this.field_146294_l - panelWidth - 10 : this.field_146294_l - panelWidth - 28;
        int y = compact ? 72 : 92;
        int panelHeight = compact ? 34 : 60;

        func_73734_a(x, y, x + panelWidth, y + panelHeight, 0xB7070D10);
        func_73734_a(x, y, x + panelWidth, y + 1, withAlpha(0xFF17DCCB, 180));
        func_73734_a(x, y + panelHeight - 1, x + panelWidth, y + panelHeight, withAlpha(GOLD, 120));
        drawPortalPulse(x + panelWidth - 24, y + panelHeight / 2, time + 0.8F);

        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(x + 10, y + (compact ? 6 : 8), 0.0F);
        GlStateManager.func_179152_a(compact ? 0.95F : 1.25F, compact ? 0.95F : 1.25F, 1.0F);
        func_73731_b(this.field_146289_q, "BRISALIO", 0, 0, WHITE);
        GlStateManager.func_179121_F();

        int textY = y + (compact ? 20 : 29);
        func_73731_b(this.field_146289_q, "0.4.3 - Archive", x + 12, textY, GOLD);
        if (compact) {
            func_73731_b(this.field_146289_q, "Books / builds / redstone", x + 126, textY, 0xD5B7EDE1);
        } else {
            func_73731_b(this.field_146289_q, "Book index / lore chests / build provenance", x + 12, textY + 14, 0xD5B7EDE1);
            func_73731_b(this.field_146289_q, "Redstone journal / narration profiles / safe daemon bridge", x + 12, textY + 26, 0xBBDDEFE8);
        }
    }

    /**
     * Shows the route state in one line when compact and two lines otherwise. Its colour comes
     * from routeColor, and a short marker slides along the top edge.
     */
    private void drawRouteStatus(boolean compact, float time) {
        CloudflaredRouteMonitor.Snapshot route = CloudflaredRouteMonitor.INSTANCE.snapshot();
        int panelWidth = compact ? Math.min(this.field_146294_l - 20, 430) : Math.min(560, this.field_146294_l - 34);
        int x = compact ? 10 : 20;
        int y = compact ? this.field_146295_m - 20 : Math.max(78, this.field_146295_m - 62);
        int panelHeight = compact ? 18 : 46;
        // The marker advances 36 per second and wraps within panelWidth - 54. The max(1, ...)
        // keeps the divisor at least 1 on very narrow screens. Example: width 560 at time 20 gives
        // 720 % 506 = 214.
        int scanOffset = (int) ((time * 36.0F) % Math.max(1, panelWidth - 54));

        func_73734_a(x, y, x + panelWidth, y + panelHeight, PANEL);
        func_73734_a(x, y, x + panelWidth, y + 1, PANEL_EDGE);
        func_73734_a(x + 10 + scanOffset, y + 2, x + 38 + scanOffset, y + 4, withAlpha(BLUE, 170));

        if (compact) {
            String line = route.ready ? route.compactLine() : route.message + " | " + route.detail;
            func_73731_b(this.field_146289_q, trim(line, panelWidth - 50), x + 12, y + 6, routeColor(route, 0));
        } else {
            String title = route.ready ? "Multiplayer route is ready now" : "Preparing Neoriris Cloudflare route";
            // An empty or null detail is replaced by a fixed text, so the second line never shows
            // a bare label.
            String detail = route.detail == null || route.detail.isEmpty() ? "cloudflared://play.archive.example" : route.detail;
            func_73731_b(this.field_146289_q, trim(title + " - " + route.message, panelWidth - 58), x + 12, y + 9, routeColor(route, 0));
            func_73731_b(this.field_146289_q, trim("Forge 1.12.2 | " + detail, panelWidth - 58), x + 12, y + 25, withAlpha(GOLD, 225));
        }
        drawPortalPulse(x + panelWidth - 24, y + panelHeight / 2, time);
    }

    private void drawRouteProgress(int x, int y, int width, float progress, int color) {
        int clampedWidth = Math.max(0, width);
        int fill = Math.max(0, Math.min(clampedWidth, (int) (clampedWidth * progress)));
        func_73734_a(x, y, x + clampedWidth, y + 3, 0x66101820);
        if (fill > 0) {
            func_73734_a(x, y, x + fill, y + 3, withAlpha(color, 220));
        }
    }

    /**
     * Checks run in order: ready wins and gives green, then FAILED gives red, STATUS_PING gives
     * amber, and any other phase gives blue. Both callers pass 0 as glow, so the alphas are 220
     * for green and 195 for blue.
     */
    private int routeColor(CloudflaredRouteMonitor.Snapshot route, int glow) {
        if (route.ready) {
            return withAlpha(GREEN, 220 + glow / 9);
        }
        if (route.phase == CloudflaredRouteMonitor.Phase.FAILED) {
            return withAlpha(RED, 220);
        }
        if (route.phase == CloudflaredRouteMonitor.Phase.STATUS_PING) {
            return withAlpha(AMBER, 225);
        }
        return withAlpha(BLUE, 195 + glow / 5);
    }

    /**
     * A null text becomes "", and the width handed to func_78269_a is never below 12.
     */
    private String trim(String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        return this.field_146289_q.func_78269_a(text, Math.max(12, maxWidth));
    }

    /**
     * A fixed tower drawing measured from (x, y). It is kept at least 18 from the left and 82 from
     * the top, and its clock centre sits at (x + 44, y + 50), where the hand and a pulse are
     * drawn.
     */
    private void drawClockTowerBadge(int width, int height, float time) {
        int x = Math.max(18, width - 86);
        int y = Math.max(82, height - 132);
        int alpha = pulseAlpha(time, 150, 65);
        func_73734_a(x + 29, y + 15, x + 59, y + 82, withAlpha(0xFF0B101A, 225));
        func_73734_a(x + 25, y + 28, x + 63, y + 35, withAlpha(0xFF17283A, 235));
        func_73734_a(x + 33, y + 3, x + 55, y + 15, withAlpha(0xFF111D2C, 235));
        func_73734_a(x + 38, y, x + 50, y + 3, withAlpha(GOLD, 200));
        func_73734_a(x + 22, y + 82, x + 66, y + 88, withAlpha(0xFF111D2C, 235));
        func_73734_a(x + 30, y + 36, x + 58, y + 64, withAlpha(0xFF0D1724, 245));
        func_73734_a(x + 36, y + 42, x + 52, y + 58, withAlpha(GOLD, 205));
        func_73734_a(x + 38, y + 44, x + 50, y + 56, withAlpha(0xFF09101A, 235));
        func_73734_a(x + 43, y + 45, x + 45, y + 52, withAlpha(WHITE, 230));
        drawClockMinuteHand(x + 44, y + 50, time);
        // Four window pairs, 14 apart. The left ones use the pulsing alpha of 150 to 215, and the
        // right ones a steady 135.
        for (int i = 0; i < 4; i++) {
            int wy = y + 20 + i * 14;
            func_73734_a(x + 34, wy, x + 39, wy + 6, withAlpha(BLUE, alpha));
            func_73734_a(x + 49, wy, x + 54, wy + 6, withAlpha(PINK, 135));
        }
        drawPortalPulse(x + 44, y + 50, time + 1.7F);
    }

    /**
     * The hand steps every half second through four positions, one full cycle per 2 seconds: 6 up
     * from cy, 7 right, 7 down, then 6 left. Example: time 1.3 gives (int) 2.6 = 2, which draws
     * the downward hand.
     */
    private void drawClockMinuteHand(int cx, int cy, float time) {
        int phase = ((int) (time * 2.0F)) % 4;
        if (phase == 0) {
            func_73734_a(cx, cy - 6, cx + 1, cy + 1, WHITE);
        } else if (phase == 1) {
            func_73734_a(cx, cy, cx + 7, cy + 1, WHITE);
        } else if (phase == 2) {
            func_73734_a(cx, cy, cx + 1, cy + 7, WHITE);
        } else {
            func_73734_a(cx - 6, cy, cx + 1, cy + 1, WHITE);
        }
    }

    /**
     * Three expanding markers, a cross and a square outline at half radius, staggered by 0.33 of a
     * cycle. Each cycle lasts 1 / 1.7, about 0.59 s. Radius grows from 5 to 19 while alpha falls
     * from 150 to 41. Example: phase 0.5 gives radius 12 and alpha 95.
     */
    private void drawPortalPulse(int cx, int cy, float time) {
        for (int i = 0; i < 3; i++) {
            float phase = (time * 1.7F + i * 0.33F) % 1.0F;
            int radius = 5 + (int) (phase * 15.0F);
            int alpha = 150 - (int) (phase * 110.0F);
            int color = withAlpha(i % 2 == 0 ? BLUE : PINK, alpha);
            func_73734_a(cx - radius, cy - 1, cx + radius, cy + 1, color);
            func_73734_a(cx - 1, cy - radius, cx + 1, cy + radius, color);
            func_73734_a(cx - radius / 2, cy - radius / 2, cx + radius / 2, cy - radius / 2 + 1, color);
            func_73734_a(cx - radius / 2, cy + radius / 2, cx + radius / 2, cy + radius / 2 + 1, color);
            func_73734_a(cx - radius / 2, cy - radius / 2, cx - radius / 2 + 1, cy + radius / 2, color);
            func_73734_a(cx + radius / 2, cy - radius / 2, cx + radius / 2 + 1, cy + radius / 2, color);
        }
    }

    /**
     * (sin + 1) * 0.5 maps to 0..1, so the result lies between base and base + amount. Example:
     * time 0 gives 70 + (int) 37.5 = 107 for base 70 and amount 75.
     */
    private int pulseAlpha(float time, int base, int amount) {
        return base + (int) ((Math.sin(time * 2.3F) + 1.0D) * 0.5D * amount);
    }

    /**
     * Alpha is clamped to 0..255 before being shifted in. Example: GOLD with 245 becomes
     * 0xF5E9C46A, and 300 becomes 255.
     */
    private int withAlpha(int color, int alpha) {
        int clamped = Math.max(0, Math.min(255, alpha));
        return (clamped << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Layers are drawn back to front: a faint halo, two rings, the dark disc, an offset inner
     * shade, a red core and a small highlight, then two edge rings. pulse runs from 0 to 1 over
     * 2.6 s and swells the halo, the inner ring and the core.
     */
    private void drawSolEntity(int cx, int cy, int radius, boolean labels) {
        float pulse = (float) (0.5D + 0.5D * Math.sin(((System.currentTimeMillis() % 2600L) / 2600.0D) * Math.PI * 2.0D));
        drawCircle(cx, cy, radius + 22 + pulse * 8.0F, 0x1617DCCB);
        drawRing(cx, cy, radius + 17, 0x6622F2DA, 2.0F);
        drawRing(cx, cy, radius + 5 + pulse * 6.0F, 0x44E0C27B, 1.5F);
        drawCircle(cx, cy, radius, 0xF2050708);
        drawCircle(cx - radius * 0.18F, cy - radius * 0.16F, radius * 0.67F, 0xFF12181A);
        drawCircle(cx + radius * 0.06F, cy + radius * 0.06F, radius * 0.38F + pulse * 3.0F, 0xCC190808);
        drawCircle(cx + radius * 0.08F, cy + radius * 0.04F, radius * 0.19F + pulse * 2.0F, 0xFFE34B36);
        drawCircle(cx - radius * 0.22F, cy - radius * 0.25F, radius * 0.12F, 0xAAE9FFF7);
        drawRing(cx, cy, radius, 0x99373737, 2.0F);
        drawRing(cx, cy, radius + 2, 0x5522F2DA, 1.0F);

        if (labels) {
            func_73732_a(this.field_146289_q, "SOL ENTITY", cx, cy + radius + 34, 0xCCE9FFF7);
            func_73732_a(this.field_146289_q, "archive shell online", cx, cy + radius + 46, 0x88E0C27B);
        }
    }

    /**
     * A GL_TRIANGLE_FAN with a centre vertex and 49 rim vertices. Index 48 repeats angle 0, which
     * closes the fan. Blending weights RGB by source alpha and writes the source alpha itself
     * (ONE, ZERO).
     */
    private void drawCircle(float cx, float cy, float radius, int argb) {
        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_179120_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        color(argb);
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_TRIANGLE_FAN, DefaultVertexFormats.field_181705_e);
        buffer.func_181662_b(cx, cy, 0.0D).func_181675_d();
        for (int i = 0; i <= 48; i++) {
            double angle = Math.PI * 2.0D * i / 48.0D;
            buffer.func_181662_b(cx + Math.cos(angle) * radius, cy + Math.sin(angle) * radius, 0.0D).func_181675_d();
        }
        tessellator.func_78381_a();
        GlStateManager.func_179098_w();
    }

    /**
     * A GL_LINE_LOOP closes itself, so the 72 vertices need no repeated end point. The line width
     * is reset to 1.0 afterwards so later line drawing keeps the default width.
     */
    private void drawRing(float cx, float cy, float radius, int argb, float lineWidth) {
        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_179120_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        GL11.glLineWidth(lineWidth);
        color(argb);
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_LINE_LOOP, DefaultVertexFormats.field_181705_e);
        for (int i = 0; i < 72; i++) {
            double angle = Math.PI * 2.0D * i / 72.0D;
            buffer.func_181662_b(cx + Math.cos(angle) * radius, cy + Math.sin(angle) * radius, 0.0D).func_181675_d();
        }
        tessellator.func_78381_a();
        GL11.glLineWidth(1.0F);
        GlStateManager.func_179098_w();
    }

    /**
     * Unpacks ARGB into 0..1 floats and passes them in RGBA order. Example: 0x6622F2DA gives alpha
     * 0.4, red 0.133, green 0.949 and blue 0.855.
     */
    private void color(int argb) {
        float alpha = ((argb >> 24) & 255) / 255.0F;
        float red = ((argb >> 16) & 255) / 255.0F;
        float green = ((argb >> 8) & 255) / 255.0F;
        float blue = (argb & 255) / 255.0F;
        GlStateManager.func_179131_c(red, green, blue, alpha);
    }

    /**
     * The single INSTANCE owns one polling thread and the latest Snapshot, shared between that
     * thread (writer) and the render thread (reader).
     */
    private static final class ClockTowerStatusMonitor {
        private static final String STATUS_URL = "https://status.archive.example/api/neoriris-clock-tower/status";
        /**
         * A good response is refreshed every 2 seconds. Any failed or unusable response waits 5
         * seconds before the next try.
         */
        private static final long OK_RECHECK_MS = 2_000L;
        private static final long FAILED_RECHECK_MS = 5_000L;
        private static final ClockTowerStatusMonitor INSTANCE = new ClockTowerStatusMonitor();

        /**
         * Volatile so the render thread sees each newly assigned Snapshot. Snapshots are
         * immutable, so reading one without locking gives consistent fields.
         */
        private volatile Snapshot snapshot = Snapshot.loading();
        private volatile boolean started;

        /**
         * Synchronized with the started flag so concurrent or repeated calls create at most one
         * thread. A daemon thread does not keep the JVM alive on exit.
         */
        private synchronized void ensureStarted() {
            if (started) {
                return;
            }
            started = true;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    runLoop();
                }
            }, "BrisaLio-Clock-Tower-Status");
            thread.setDaemon(true);
            thread.start();
        }

        private Snapshot snapshot() {
            return snapshot;
        }

        /**
         * Every outcome replaces the snapshot, including failures, so the screen stops showing old
         * data once the endpoint fails. An interrupt restores the flag and ends the loop, and
         * because started stays true no new thread is made.
         */
        private void runLoop() {
            while (true) {
                boolean ok = false;
                try {
                    // fetch returns non-ok snapshots for HTTP and parse errors, so ok also selects
                    // the longer wait in those cases.
                    snapshot = fetch();
                    ok = snapshot.ok;
                } catch (Throwable t) {
                    // Only exceptions that escape fetch reach here, for example an IOException
                    // from connecting or reading.
                    snapshot = Snapshot.failed("Clock API unavailable");
                    if (BrisaLioMod.logger != null) {
                        BrisaLioMod.logger.debug("Clock tower title status fetch failed: {}", t.toString());
                    }
                }
                try {
                    Thread.sleep(ok ? OK_RECHECK_MS : FAILED_RECHECK_MS);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        /**
         * Short timeouts (900 ms to connect, 1200 ms to read) bound each poll. Caching is disabled
         * so every poll reaches the endpoint.
         */
        private Snapshot fetch() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(STATUS_URL).openConnection();
            connection.setConnectTimeout(900);
            connection.setReadTimeout(1200);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Cache-Control", "no-cache");
            try {
                int code = connection.getResponseCode();
                // On a non-2xx code the error stream is read instead, so the body is consumed
                // before the failure is reported.
                InputStream input = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream();
                String body = readAll(input);
                if (code < 200 || code >= 300) {
                    return Snapshot.failed("Clock API HTTP " + code);
                }
                // A body that is not valid JSON or not an object throws a RuntimeException, which
                // becomes "Clock API parse failed".
                JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                if (!getBoolean(root, "ok", false)) {
                    return Snapshot.failed("Clock API not ready");
                }
                // A missing or non-object section becomes an empty object, so each lookup below
                // falls back to its default instead of failing.
                JsonObject state = getObject(root, "state");
                JsonObject server = getObject(root, "server");
                // face_bits takes priority and bits is the fallback. The result is passed to
                // drawMiniClockFace, which normalizes it.
                String faceBits = getString(state, "face_bits", getString(state, "bits", "0000000"));
                String status = getString(server, "status", "unknown");
                int online = getInt(server, "players_online", 0);
                int max = getInt(server, "players_max", 0);
                String version = getString(server, "version", "Minecraft");
                int latency = getInt(server, "latency_ms", -1);
                String uptime = getString(server, "uptime", "--");
                // Example: online 3 and max 20 give "3/20 players". Max 0 gives "3/-- players",
                // and latency -1 gives "-- ms".
                return new Snapshot(
                    true,
                    faceBits,
                    status,
                    online + "/" + (max > 0 ? String.valueOf(max) : "--") + " players",
                    latency >= 0 ? latency + " ms" : "-- ms",
                    version,
                    uptime
                );
            } catch (RuntimeException e) {
                return Snapshot.failed("Clock API parse failed");
            } finally {
                // Disconnects on every path, including early returns and exceptions.
                connection.disconnect();
            }
        }

        /**
         * A null stream, which getErrorStream can return, yields "". Otherwise the method reads
         * until end of stream and decodes as UTF-8.
         */
        private static String readAll(InputStream input) throws IOException {
            if (input == null) {
                return "";
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }

        private static JsonObject getObject(JsonObject parent, String key) {
            if (parent == null) {
                return new JsonObject();
            }
            JsonElement element = parent.get(key);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        /**
         * Missing or JSON null gives fallback. Numbers and booleans come back as their text, while
         * objects and arrays throw inside Gson and also give fallback.
         */
        private static String getString(JsonObject object, String key, String fallback) {
            if (object == null) {
                return fallback;
            }
            JsonElement element = object.get(key);
            if (element == null || element.isJsonNull()) {
                return fallback;
            }
            try {
                return element.getAsString();
            } catch (RuntimeException ignored) {
                return fallback;
            }
        }

        /**
         * A non-numeric string or a non-primitive makes getAsInt throw, which returns the
         * fallback.
         */
        private static int getInt(JsonObject object, String key, int fallback) {
            if (object == null) {
                return fallback;
            }
            JsonElement element = object.get(key);
            if (element == null || element.isJsonNull()) {
                return fallback;
            }
            try {
                return element.getAsInt();
            } catch (RuntimeException ignored) {
                return fallback;
            }
        }

        /**
         * For a string, Gson parses it as a boolean, so "true" gives true and any other text gives
         * false. It does not fall back in that case.
         */
        private static boolean getBoolean(JsonObject object, String key, boolean fallback) {
            if (object == null) {
                return fallback;
            }
            JsonElement element = object.get(key);
            if (element == null || element.isJsonNull()) {
                return fallback;
            }
            try {
                return element.getAsBoolean();
            } catch (RuntimeException ignored) {
                return fallback;
            }
        }

        /**
         * An immutable value handed across threads. The constructor replaces each null field with
         * a display default, so drawing code never needs null checks.
         */
        private static final class Snapshot {
            private final boolean ok;
            private final String faceBits;
            private final String status;
            private final String players;
            private final String ping;
            private final String version;
            private final String uptime;

            private Snapshot(boolean ok, String faceBits, String status, String players, String ping, String version, String uptime) {
                this.ok = ok;
                this.faceBits = faceBits == null ? "0000000" : faceBits;
                this.status = status == null ? "unknown" : status;
                this.players = players == null ? "--/-- players" : players;
                this.ping = ping == null ? "-- ms" : ping;
                this.version = version == null ? "Minecraft" : version;
                this.uptime = uptime == null ? "--" : uptime;
            }

            /**
             * loading and failed share every default and differ only in the status text. Both have
             * ok false, so the panel shows the text in red and the clock face as unlit.
             */
            private static Snapshot loading() {
                return new Snapshot(false, "0000000", "Loading clock status", "--/-- players", "-- ms", "Minecraft", "--");
            }

            private static Snapshot failed(String status) {
                return new Snapshot(false, "0000000", status, "--/-- players", "-- ms", "Minecraft", "--");
            }
        }
    }
}
