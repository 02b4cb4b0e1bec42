/*
 * Draws the orb entity as a translucent outer cube with a wireframe overlay and a smaller colored
 * core. The cube's size comes from the stronger of two amplitude sources, and the core color
 * blends the two sources' colors. When the entity has awareness projection enabled, it finds the
 * nearest living entity within range and draws a floating panel beside the orb, turned toward that
 * target, with a grid, a sweeping scan line, a bearing marker and text rows. The shape helpers
 * only append vertices to the shared tessellator buffer, so each must run inside a batch that its
 * caller opens and later flushes.
 */
package com.brisalio.entity;

import com.brisalio.client.audio.AudioColorMapper;
import com.brisalio.client.audio.SolMusicPulseClient;
import com.brisalio.client.render.SyzygyClientState;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;

import org.lwjgl.opengl.GL11;

public class RenderSolOrb extends Render<EntitySolOrb> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("brisalio", "textures/entity/sol_orb.png");

    /**
     * Used twice: to grow the search box around the orb, and squared (144) as the starting best
     * distance, so candidates in the box's corners past 12 blocks are rejected.
     */
    private static final double AWARENESS_RANGE = 12.0D;
    /**
     * Multiplied by the direction's x and z taken from the full 3D unit vector, so the sideways
     * offset shrinks when the target is far above or below: dx=3, dy=4, dz=0 gives distance 5 and
     * an offset of only 0.6.
     */
    private static final double PROJECTION_DISTANCE = 1.0D;
    /**
     * Panel extents; the grid spacing, scan range and text placement below are all derived from
     * these two values.
     */
    private static final float SCREEN_WIDTH = 1.42F;
    private static final float SCREEN_HEIGHT = 0.96F;

    public RenderSolOrb(RenderManager renderManager) {
        super(renderManager);
        this.field_76989_e = 0.2F;
    }

    /**
     * Builds the scale from an idle sine wobble plus an amplitude-driven boost, draws the outer
     * cube, its overlay and the core, and then, if enabled, the awareness panel.
     */
    @Override
    public void func_76986_a(EntitySolOrb entity, double x, double y, double z, float entityYaw, float partialTicks) {
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y + 0.34D, z);

        // A ±0.06 wobble with a period of about 39 ticks (2π / 0.16), so the orb breathes even
        // when silent.
        float idlePulse = (float) Math.sin((entity.field_70173_aa + partialTicks) * 0.16F) * 0.06F;
        float audioAmplitude = SolMusicPulseClient.getAmplitude(entity, partialTicks);
        float syzygyAmplitude = SyzygyClientState.amplitudeFor(entity, partialTicks);
        float amplitude = Math.max(audioAmplitude, syzygyAmplitude);
        // The 1.35 exponent damps quiet input more than loud input: amplitude 0.5 gives 0.5^1.35 ≈
        // 0.39, times 6 ≈ 2.35, so pulse ≈ 3.35.
        float musicPulse = (float) Math.pow(amplitude, 1.35F) * 6.0F;
        // The cap of 7 is reached once amplitude is about 1; at zero amplitude, pulse stays
        // between 0.94 and 1.06.
        float pulse = Math.min(7.0F, 1.0F + idlePulse + musicPulse);
        GlStateManager.func_179152_a(pulse * 0.62F, pulse * 0.62F, pulse * 0.62F);

        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_179120_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);

        // The outer shell is black, at 0.7 units across, and is more opaque while the daemon is
        // online.
        renderCube(0.0F, 0.0F, 0.0F, 0.7F, entity.isDaemonOnline() ? 0.82F : 0.64F);
        // The overlay uses the same scale as the shell; its half-size of 0.372 sits just outside
        // the shell's 0.35, so its lines stay visible over the faces.
        renderVisionOverlay(entity.field_70173_aa + partialTicks, entity.isDaemonOnline());

        // This compounds with the earlier scale, so the 0.35 core ends up 0.224 in the shell's
        // units, about a third of the shell's width.
        GlStateManager.func_179152_a(0.64F, 0.64F, 0.64F);
        float[] audioColor = SolMusicPulseClient.colorFor(entity, partialTicks);
        float[] syzygyColor = SyzygyClientState.colorFor(entity);
        // The audio weight is floored at 0.06 so the music color always has some say, while the
        // syzygy color is weighted by its raw amplitude.
        float[] coreColor = AudioColorMapper.blendColors(
                audioColor,
                Math.max(0.06F, audioAmplitude),
                syzygyColor,
                syzygyAmplitude
        );
        renderCube(coreColor[0], coreColor[1], coreColor[2], 0.35F, 0.90F);

        GlStateManager.func_179084_k();
        GlStateManager.func_179098_w();
        GlStateManager.func_179121_F();

        // Runs last, with the unscaled x, y, z, so the panel's size does not follow the pulse.
        if (entity.isAwarenessProjectionEnabled()) {
            renderAwarenessProjection(entity, x, y, z, partialTicks);
        }
    }

    /**
     * Emits six four-vertex faces of an axis-aligned cube centered on the origin, each with the
     * same color, then flushes them in one batch.
     */
    private void renderCube(float red, float green, float blue, float size, float alpha) {
        float s = size / 2.0F;
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(7, DefaultVertexFormats.field_181706_f);

        face(buffer, -s, -s, -s, s, -s, -s, s, s, -s, -s, s, -s, red, green, blue, alpha);
        face(buffer, -s, -s, s, -s, s, s, s, s, s, s, -s, s, red, green, blue, alpha);
        face(buffer, -s, -s, -s, -s, s, -s, -s, s, s, -s, -s, s, red, green, blue, alpha);
        face(buffer, s, -s, -s, s, -s, s, s, s, s, s, s, -s, red, green, blue, alpha);
        face(buffer, -s, s, -s, s, s, -s, s, s, s, -s, s, s, red, green, blue, alpha);
        face(buffer, -s, -s, -s, -s, -s, s, s, -s, s, s, -s, -s, red, green, blue, alpha);

        tessellator.func_78381_a();
    }

    /**
     * The front faces get the brightest lines, and each opposite face runs its scan line mirrored.
     * The flag switched off before the lines is switched back on after the flush.
     */
    private void renderVisionOverlay(float ticks, boolean daemonOnline) {
        float s = 0.372F;
        float a = daemonOnline ? 0.30F : 0.15F;
        // The scan advances 0.018 per tick and wraps across the 0.744 span; at 50 ticks it is 0.9
        // % 0.744 = 0.156, so scan = -0.216.
        float scan = -s + ((ticks * 0.018F) % (s * 2.0F));

        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();

        GlStateManager.func_179129_p();
        GlStateManager.func_179132_a(false);
        GL11.glLineWidth(1.0F);
        buffer.func_181668_a(1, DefaultVertexFormats.field_181706_f);

        faceOverlayXY(buffer, s, s, a, scan);
        faceOverlayXY(buffer, -s, s, a * 0.68F, -scan);
        faceOverlayXZ(buffer, s, s, a * 0.72F, scan);
        faceOverlayXZ(buffer, -s, s, a * 0.52F, -scan);
        faceOverlayYZ(buffer, s, s, a * 0.62F, scan);
        faceOverlayYZ(buffer, -s, s, a * 0.48F, -scan);
        // Only the face at z = s gets the reticle.
        reticleXY(buffer, s, s, a);

        tessellator.func_78381_a();
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179089_o();
    }

    /**
     * Returns early, drawing nothing, if no target is found or the two points coincide.
     */
    private void renderAwarenessProjection(EntitySolOrb entity, double x, double y, double z, float partialTicks) {
        Entity target = findAwarenessTarget(entity);
        if (target == null) {
            return;
        }

        // Each position blends the entity's earlier and current coordinates by partialTicks, so
        // the panel moves smoothly between ticks. The orb's aim point is raised 0.78.
        double orbX = entity.field_70142_S + (entity.field_70165_t - entity.field_70142_S) * partialTicks;
        double orbY = entity.field_70137_T + (entity.field_70163_u - entity.field_70137_T) * partialTicks + 0.78D;
        double orbZ = entity.field_70136_U + (entity.field_70161_v - entity.field_70136_U) * partialTicks;

        double targetX = target.field_70142_S + (target.field_70165_t - target.field_70142_S) * partialTicks;
        // The target point is raised by 0.62 of that entity's field_70131_O value, but never by
        // less than 0.35.
        double targetY = target.field_70137_T + (target.field_70163_u - target.field_70137_T) * partialTicks + Math.max(0.35D, target.field_70131_O * 0.62D);
        double targetZ = target.field_70136_U + (target.field_70161_v - target.field_70136_U) * partialTicks;

        double dx = targetX - orbX;
        double dy = targetY - orbY;
        double dz = targetZ - orbZ;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // This keeps the divisions below from using a zero length.
        if (distance < 0.001D) {
            return;
        }

        double nx = dx / distance;
        double nz = dz / distance;
        double panelX = x + nx * PROJECTION_DISTANCE;
        // Adds a small clamped tilt toward the target's height: dy = 5 gives 0.7, capped at 0.35;
        // dy = -1 gives -0.14.
        double panelY = y + 0.82D + Math.max(-0.25D, Math.min(0.35D, dy * 0.14D));
        double panelZ = z + nz * PROJECTION_DISTANCE;
        // atan2(dx, dz) gives 0° for a target along +z and 90° along +x.
        float yaw = (float) Math.toDegrees(Math.atan2(dx, dz));
        float ticks = entity.field_70173_aa + partialTicks;
        float intensity = entity.isDaemonOnline() ? 1.0F : 0.62F;
        // The scan uses the same 0.018-per-tick speed as the overlay, but sweeps the 0.96 panel
        // height from -0.48, wrapping about every 53 ticks.
        float scan = -SCREEN_HEIGHT / 2.0F + ((ticks * 0.018F) % SCREEN_HEIGHT);
        String targetName = target.func_70005_c_();
        // This range comes from current, not interpolated, positions. The square root matches
        // findAwarenessTarget, which compares the same call against the squared range.
        float range = (float) Math.sqrt(entity.func_70068_e(target));

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(panelX, panelY, panelZ);
        GlStateManager.func_179114_b(yaw, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179140_f();
        GlStateManager.func_179090_x();
        GlStateManager.func_179129_p();
        GlStateManager.func_179097_i();
        GlStateManager.func_179132_a(false);
        GlStateManager.func_179147_l();
        GlStateManager.func_179120_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);

        renderScreenPanel(intensity, scan);
        renderTargetVector(dx, dy, dz, distance, intensity);
        renderAwarenessText(entity, target, targetName, range, intensity, partialTicks);

        GlStateManager.func_179084_k();
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179126_j();
        GlStateManager.func_179089_o();
        GlStateManager.func_179098_w();
        GlStateManager.func_179145_e();
        GlStateManager.func_179121_F();
    }

    /**
     * Returns the nearest qualifying entity, or null if there is none. The strict less-than keeps
     * the first-found candidate on a tie.
     */
    private Entity findAwarenessTarget(EntitySolOrb entity) {
        AxisAlignedBB bounds = entity.func_174813_aQ().func_186662_g(AWARENESS_RANGE);
        List<Entity> candidates = entity.field_70170_p.func_72872_a(Entity.class, bounds);
        Entity closest = null;
        double closestDistance = AWARENESS_RANGE * AWARENESS_RANGE;

        for (Entity candidate : candidates) {
            // Skips the orb itself, every other orb, and any entity whose field_70128_L flag is
            // set.
            if (candidate == entity || candidate instanceof EntitySolOrb || candidate.field_70128_L) {
                continue;
            }
            // Only EntityLivingBase or EntityPlayer instances can be tracked.
            if (!(candidate instanceof EntityLivingBase) && !(candidate instanceof EntityPlayer)) {
                continue;
            }
            double distance = entity.func_70068_e(candidate);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = candidate;
            }
        }

        return closest;
    }

    /**
     * Draws two batches. First come three filled rectangles: the backdrop, a face inset by 0.035,
     * and a 0.36-wide center square. Then come the line work: outlines, grid, scan line and
     * brackets.
     */
    private void renderScreenPanel(float intensity, float scan) {
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        float w = SCREEN_WIDTH / 2.0F;
        float h = SCREEN_HEIGHT / 2.0F;

        buffer.func_181668_a(7, DefaultVertexFormats.field_181706_f);
        quad(buffer, -w, -h, w, h, 0.0F, 0.16F, 0.20F, 0.34F * intensity);
        quad(buffer, -w + 0.035F, -h + 0.035F, w - 0.035F, h - 0.035F, 0.02F, 0.42F, 0.44F, 0.14F * intensity);
        quad(buffer, -0.18F, -0.18F, 0.18F, 0.18F, 1.0F, 0.16F, 0.12F, 0.08F * intensity);
        tessellator.func_78381_a();

        GL11.glLineWidth(1.35F);
        buffer.func_181668_a(1, DefaultVertexFormats.field_181706_f);
        outline(buffer, -w, -h, w, h, 0.26F, 1.0F, 0.92F, 0.72F * intensity);
        outline(buffer, -0.18F, -0.18F, 0.18F, 0.18F, 1.0F, 0.18F, 0.12F, 0.62F * intensity);

        for (int i = 1; i < 4; i++) {
            // The grid splits the width into quarters: i = 1 gives -0.71 + 0.355 = -0.355.
            float gx = -w + (SCREEN_WIDTH * i / 4.0F);
            line(buffer, gx, -h, 0.0F, gx, h, 0.0F, 0.24F, 0.95F, 0.86F, 0.16F * intensity);
        }

        for (int i = 1; i < 3; i++) {
            // The grid splits the height into thirds: i = 1 gives -0.48 + 0.32 = -0.16.
            float gy = -h + (SCREEN_HEIGHT * i / 3.0F);
            line(buffer, -w, gy, 0.0F, w, gy, 0.0F, 0.24F, 0.95F, 0.86F, 0.14F * intensity);
        }

        // The small z offset keeps the scan line out of the grid's plane.
        line(buffer, -w, scan, -0.004F, w, scan, -0.004F, 0.78F, 1.0F, 0.78F, 0.90F * intensity);
        // The brackets sit at 0.72 of the smaller half-extent: 0.48 × 0.72 ≈ 0.346.
        cornerBracketsXY(buffer, -0.006F, Math.min(w, h) * 0.72F, 0.12F, 0.76F * intensity);
        tessellator.func_78381_a();
        // Resets the width set above so later line drawing starts at 1.0.
        GL11.glLineWidth(1.0F);
    }

    /**
     * Draws a short horizontal tick at markerY, a vertical tick at markerX, and a faint line from
     * the panel center to their crossing, all placed further forward than the scan line.
     */
    private void renderTargetVector(double dx, double dy, double dz, double distance, float intensity) {
        double yawRadians = Math.atan2(dx, dz);
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double localX = Math.sin(yawRadians) * dz - Math.cos(yawRadians) * dx;
        // Elevation is dy over the horizontal distance, using a divisor of at least 1, clamped to
        // ±0.24: dy = 1 over 8 blocks gives 0.125, while dy = 2 over 4 blocks gives 0.5, capped at
        // 0.24.
        double localY = Math.max(-0.24D, Math.min(0.24D, dy / Math.max(1.0D, horizontal)));

        float markerX = (float) Math.max(-0.42D, Math.min(0.42D, localX / Math.max(1.0D, distance)));
        float markerY = (float) localY;

        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(1, DefaultVertexFormats.field_181706_f);
        line(buffer, -0.08F, markerY, -0.008F, 0.08F, markerY, -0.008F, 1.0F, 0.25F, 0.16F, 0.82F * intensity);
        line(buffer, markerX, -0.08F, -0.008F, markerX, 0.08F, -0.008F, 1.0F, 0.25F, 0.16F, 0.82F * intensity);
        line(buffer, 0.0F, 0.0F, -0.008F, markerX, markerY, -0.008F, 0.64F, 1.0F, 0.82F, 0.42F * intensity);
        tessellator.func_78381_a();
    }

    /**
     * Writes seven rows, 11 units apart, starting near the panel's top-left corner.
     */
    private void renderAwarenessText(EntitySolOrb entity, Entity target, String targetName, float range, float intensity, float partialTicks) {
        FontRenderer font = Minecraft.func_71410_x().field_71466_p;
        SolMusicPulseClient.AudioContext audio = SolMusicPulseClient.describe(entity, partialTicks);
        SyzygyClientState.State syzygy = SyzygyClientState.nearestTo(entity);
        GlStateManager.func_179098_w();
        GlStateManager.func_179094_E();
        // -0.655 is 0.055 inside the panel's left edge of -0.71; 0.405 is 0.075 below its top of
        // 0.48.
        GlStateManager.func_179109_b(-0.655F, 0.40499997F, -0.012F);
        GlStateManager.func_179152_a(0.0057F, -0.0057F, 0.0057F);

        // Intensity changes only the red channel of the cyan, not its alpha.
        int cyan = color(0.34F * intensity, 1.0F, 0.92F, 0.94F);
        int red = color(1.0F, 0.24F, 0.16F, 0.92F);
        int amber = color(1.0F, 0.84F, 0.30F, 0.92F);

        font.func_175065_a("CV SITUATIONAL AWARENESS", 0, 0, cyan, false);
        font.func_175065_a("TRACK: " + trim(targetName, 22) + " [" + targetType(target) + "]", 0, 11, red, false);
        font.func_175065_a(String.format("RANGE %.1fm | MODE %s", range, compactMode(entity.getSolMode())), 0, 22, cyan, false);
        // The audio row turns amber once audio.intensity goes above 0.05.
        font.func_175065_a("AUDIO " + audio.type + " | " + trim(audio.label, 22), 0, 33, audio.intensity > 0.05F ? amber : cyan, false);
        font.func_175065_a("SYNC " + syzygySummary(syzygy), 0, 44, cyan, false);
        font.func_175065_a("STATE " + (entity.isDaemonOnline() ? "daemon-online" : "local-only") + " | INV " + entity.getUsedInventorySlots() + "/" + entity.getSolInventory().func_70302_i_(), 0, 55, cyan, false);
        font.func_175065_a("FREE ROAM BUILDS " + (entity.getSolMode() == SolMode.AUTONOMOUS ? "armed" : "standby"), 0, 66, red, false);

        GlStateManager.func_179121_F();
        GlStateManager.func_179090_x();
    }

    /**
     * Any constant not listed falls through to its own lower-cased name.
     */
    private String compactMode(SolMode mode) {
        if (mode == null) return "unknown";
        switch (mode) {
            case FOLLOWING_PLAYER: return "follow";
            case STAYING: return "stay";
            case AUTONOMOUS: return "roam";
            case MOVING_TO_GOAL: return "move";
            case OBSERVING: return "observe";
            case DESIGNING: return "design";
            case BUILDING: return "build";
            default: return mode.name().toLowerCase();
        }
    }

    private String targetType(Entity target) {
        if (target instanceof EntityPlayer) return "player";
        if (target instanceof EntityLivingBase) return "living";
        return "entity";
    }

    /**
     * Amplitude and beat are scaled to 0–9 and rounded: amplitude 0.5 gives round(4.5) = 5, and
     * beat 0.33 gives round(2.97) = 3.
     */
    private String syzygySummary(SyzygyClientState.State state) {
        if (state == null || !state.playing) {
            return "none";
        }
        return trim(state.target.name().toLowerCase(), 10)
                + " a" + Math.round(state.amplitude * 9.0F)
                + " b" + Math.round(state.beat * 9.0F);
    }

    /**
     * g = s/3 splits the face into thirds, giving two grid lines each way. The scan is horizontal,
     * and this face type alone gets corner brackets.
     */
    private void faceOverlayXY(BufferBuilder buffer, float z, float s, float alpha, float scan) {
        float g = s / 3.0F;
        line(buffer, -s, -g, z, s, -g, z, 0.34F, 1.0F, 0.86F, alpha * 0.48F);
        line(buffer, -s, g, z, s, g, z, 0.34F, 1.0F, 0.86F, alpha * 0.48F);
        line(buffer, -g, -s, z, -g, s, z, 0.34F, 1.0F, 0.86F, alpha * 0.48F);
        line(buffer, g, -s, z, g, s, z, 0.34F, 1.0F, 0.86F, alpha * 0.48F);
        line(buffer, -s, scan, z, s, scan, z, 0.68F, 1.0F, 0.72F, alpha);
        cornerBracketsXY(buffer, z, s, s * 0.22F, alpha);
    }

    /**
     * Here the scan line lies along z and slides along x.
     */
    private void faceOverlayXZ(BufferBuilder buffer, float y, float s, float alpha, float scan) {
        float g = s / 3.0F;
        line(buffer, -s, y, -g, s, y, -g, 0.34F, 1.0F, 0.86F, alpha * 0.38F);
        line(buffer, -s, y, g, s, y, g, 0.34F, 1.0F, 0.86F, alpha * 0.38F);
        line(buffer, -g, y, -s, -g, y, s, 0.34F, 1.0F, 0.86F, alpha * 0.38F);
        line(buffer, g, y, -s, g, y, s, 0.34F, 1.0F, 0.86F, alpha * 0.38F);
        line(buffer, scan, y, -s, scan, y, s, 0.68F, 1.0F, 0.72F, alpha * 0.72F);
    }

    /**
     * Here the scan line lies along y and slides along z.
     */
    private void faceOverlayYZ(BufferBuilder buffer, float x, float s, float alpha, float scan) {
        float g = s / 3.0F;
        line(buffer, x, -s, -g, x, s, -g, 0.34F, 1.0F, 0.86F, alpha * 0.36F);
        line(buffer, x, -s, g, x, s, g, 0.34F, 1.0F, 0.86F, alpha * 0.36F);
        line(buffer, x, -g, -s, x, -g, s, 0.34F, 1.0F, 0.86F, alpha * 0.36F);
        line(buffer, x, g, -s, x, g, s, 0.34F, 1.0F, 0.86F, alpha * 0.36F);
        line(buffer, x, -s, scan, x, s, scan, 0.68F, 1.0F, 0.72F, alpha * 0.68F);
    }

    /**
     * Draws eight segments, two per corner, each running inward along one edge for the given
     * length.
     */
    private void cornerBracketsXY(BufferBuilder buffer, float z, float s, float length, float alpha) {
        line(buffer, -s, -s, z, -s + length, -s, z, 0.72F, 1.0F, 0.86F, alpha);
        line(buffer, -s, -s, z, -s, -s + length, z, 0.72F, 1.0F, 0.86F, alpha);
        line(buffer, s, -s, z, s - length, -s, z, 0.72F, 1.0F, 0.86F, alpha);
        line(buffer, s, -s, z, s, -s + length, z, 0.72F, 1.0F, 0.86F, alpha);
        line(buffer, -s, s, z, -s + length, s, z, 0.72F, 1.0F, 0.86F, alpha);
        line(buffer, -s, s, z, -s, s - length, z, 0.72F, 1.0F, 0.86F, alpha);
        line(buffer, s, s, z, s - length, s, z, 0.72F, 1.0F, 0.86F, alpha);
        line(buffer, s, s, z, s, s - length, z, 0.72F, 1.0F, 0.86F, alpha);
    }

    /**
     * Draws a cross whose arms run from c to r, leaving a gap at the center, plus a dimmer square
     * of side 2r. With s = 0.372, r ≈ 0.060 and c ≈ 0.015.
     */
    private void reticleXY(BufferBuilder buffer, float z, float s, float alpha) {
        float r = s * 0.16F;
        float c = s * 0.04F;
        line(buffer, -r, 0.0F, z, -c, 0.0F, z, 1.0F, 0.18F, 0.12F, alpha * 0.9F);
        line(buffer, c, 0.0F, z, r, 0.0F, z, 1.0F, 0.18F, 0.12F, alpha * 0.9F);
        line(buffer, 0.0F, -r, z, 0.0F, -c, z, 1.0F, 0.18F, 0.12F, alpha * 0.9F);
        line(buffer, 0.0F, c, z, 0.0F, r, z, 1.0F, 0.18F, 0.12F, alpha * 0.9F);
        line(buffer, -r, -r, z, r, -r, z, 1.0F, 0.18F, 0.12F, alpha * 0.42F);
        line(buffer, r, -r, z, r, r, z, 1.0F, 0.18F, 0.12F, alpha * 0.42F);
        line(buffer, r, r, z, -r, r, z, 1.0F, 0.18F, 0.12F, alpha * 0.42F);
        line(buffer, -r, r, z, -r, -r, z, 1.0F, 0.18F, 0.12F, alpha * 0.42F);
    }

    /**
     * Appends exactly two vertices, so the open batch must take vertices in pairs.
     */
    private void line(BufferBuilder buffer, float x1, float y1, float z1, float x2, float y2, float z2, float red, float green, float blue, float alpha) {
        buffer.func_181662_b(x1, y1, z1).func_181666_a(red, green, blue, alpha).func_181675_d();
        buffer.func_181662_b(x2, y2, z2).func_181666_a(red, green, blue, alpha).func_181675_d();
    }

    /**
     * Appends four corners in the z = 0 plane, in order around the rectangle.
     */
    private void quad(BufferBuilder buffer, float x1, float y1, float x2, float y2, float red, float green, float blue, float alpha) {
        buffer.func_181662_b(x1, y1, 0.0D).func_181666_a(red, green, blue, alpha).func_181675_d();
        buffer.func_181662_b(x2, y1, 0.0D).func_181666_a(red, green, blue, alpha).func_181675_d();
        buffer.func_181662_b(x2, y2, 0.0D).func_181666_a(red, green, blue, alpha).func_181675_d();
        buffer.func_181662_b(x1, y2, 0.0D).func_181666_a(red, green, blue, alpha).func_181675_d();
    }

    /**
     * Closes the rectangle with four two-vertex segments.
     */
    private void outline(BufferBuilder buffer, float x1, float y1, float x2, float y2, float red, float green, float blue, float alpha) {
        line(buffer, x1, y1, 0.0F, x2, y1, 0.0F, red, green, blue, alpha);
        line(buffer, x2, y1, 0.0F, x2, y2, 0.0F, red, green, blue, alpha);
        line(buffer, x2, y2, 0.0F, x1, y2, 0.0F, red, green, blue, alpha);
        line(buffer, x1, y2, 0.0F, x1, y1, 0.0F, red, green, blue, alpha);
    }

    /**
     * Packs ARGB with truncation and clamping to 0–255: (1.0, 0.24, 0.16, 0.92) gives a=234,
     * r=255, g=61, b=40, which is 0xEAFF3D28.
     */
    private int color(float red, float green, float blue, float alpha) {
        int a = Math.max(0, Math.min(255, (int) (alpha * 255.0F)));
        int r = Math.max(0, Math.min(255, (int) (red * 255.0F)));
        int g = Math.max(0, Math.min(255, (int) (green * 255.0F)));
        int b = Math.max(0, Math.min(255, (int) (blue * 255.0F)));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Null becomes "unknown". A longer string keeps maxLength - 1 characters plus ".", so the
     * result is exactly maxLength long; maxLength must be at least 1 for long strings.
     */
    private String trim(String value, int maxLength) {
        if (value == null) {
            return "unknown";
        }
        if (value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, maxLength - 1) + ".";
    }

    /**
     * Appends the four corners in the order given, so each renderCube call must list its corners
     * around the face edge.
     */
    private void face(BufferBuilder buffer,
                      float x1, float y1, float z1,
                      float x2, float y2, float z2,
                      float x3, float y3, float z3,
                      float x4, float y4, float z4,
                      float red, float green, float blue, float alpha) {
        buffer.func_181662_b(x1, y1, z1).func_181666_a(red, green, blue, alpha).func_181675_d();
        buffer.func_181662_b(x2, y2, z2).func_181666_a(red, green, blue, alpha).func_181675_d();
        buffer.func_181662_b(x3, y3, z3).func_181666_a(red, green, blue, alpha).func_181675_d();
        buffer.func_181662_b(x4, y4, z4).func_181666_a(red, green, blue, alpha).func_181675_d();
    }

    @Override
    protected ResourceLocation func_110775_a(EntitySolOrb entity) {
        return TEXTURE;
    }
}
