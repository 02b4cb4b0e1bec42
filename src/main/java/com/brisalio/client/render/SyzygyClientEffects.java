/*
 * Drives the client-side visuals that follow the strongest playing audio source, as ranked by
 * SyzygyClientState. Once per client tick, onClientTick installs or removes SyzygySkyRenderHandler
 * on the current WorldProvider through updateSkyRenderer. It remembers the provider and its former
 * renderer so restoreSkyRenderer can put that renderer back later. On every fourth counted tick it
 * spawns coloured spell particles, and sometimes firework sparks, near the player on the sun or
 * moon side of the sky. The remaining helpers build sky discs and rings as camera-facing triangle
 * fans and line loops, in a basis derived from the body's direction.
 */
package com.brisalio.client.render;

import com.brisalio.BrisaLioMod;
import com.brisalio.syzygy.CelestialTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.world.World;
import net.minecraft.world.WorldProvider;
import net.minecraftforge.client.IRenderHandler;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class SyzygyClientEffects {
    /**
     * Single shared instance; the constructor is private, so this is the only one.
     */
    public static final SyzygyClientEffects INSTANCE = new SyzygyClientEffects();

    /**
     * Segments per disc or ring, giving 5 degrees per step.
     */
    private static final int DISC_SEGMENTS = 72;
    /**
     * Distance from the camera at which a disc centre is placed along the body's direction.
     */
    private static final double SKY_DISTANCE = 86.0D;

    /**
     * Counts only ticks that get past the early returns; it gates particle bursts to every fourth
     * count and picks the side when the target is BOTH.
     */
    private int tickCounter;
    /**
     * Provider whose renderer was replaced, paired with the renderer to restore; both are null
     * while nothing is swapped.
     */
    private WorldProvider skyProvider;
    private IRenderHandler previousSkyRenderer;

    private SyzygyClientEffects() {
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Handling only the END phase makes this run once per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Turning the feature off in config puts the former sky renderer back straight away.
        if (!BrisaLioMod.config.syzygyEnableCelestialPulse) {
            restoreSkyRenderer();
            return;
        }

        Minecraft minecraft = Minecraft.func_71410_x();
        // With no world or player loaded, any swapped renderer is restored so the provider is not
        // left holding the custom handler.
        if (minecraft.field_71441_e == null || minecraft.field_71439_g == null) {
            restoreSkyRenderer();
            return;
        }

        // The sky swap is checked every tick, before the four-tick particle gate.
        updateSkyRenderer(minecraft);

        this.tickCounter++;
        if (this.tickCounter % 4 != 0) {
            return;
        }

        SyzygyClientState.State state = SyzygyClientState.strongest();
        // States hold amplitudes clamped to 0..1; below 0.04 no particles are spawned.
        if (state == null || state.amplitude < 0.04F) {
            return;
        }

        CelestialTarget effectiveTarget = effectiveTarget(minecraft.field_71441_e, state);
        // Adding PI for the moon places the particles on the side of the sky opposite the sun.
        double skyAngle = minecraft.field_71441_e.func_72929_e(0.0F);
        if (effectiveTarget == CelestialTarget.MOON) {
            skyAngle += Math.PI;
        }
        // With both targets the particles alternate between the sun and moon side
        if (effectiveTarget == CelestialTarget.BOTH && (this.tickCounter / 4) % 2 == 0) {
            skyAngle += Math.PI;
        }

        // The horizontal radius grows from 7 blocks when silent to 12 at full amplitude, e.g.
        // amplitude 0.5 gives 9.5; the height swings 2 blocks around 4.5 above the player.
        double sx = minecraft.field_71439_g.field_70165_t + Math.cos(skyAngle) * (7.0D + state.amplitude * 5.0D);
        double sy = minecraft.field_71439_g.field_70163_u + 4.5D + Math.sin(skyAngle) * 2.0D;
        double sz = minecraft.field_71439_g.field_70161_v + Math.sin(skyAngle) * (7.0D + state.amplitude * 5.0D);

        float[] color = SyzygyClientState.colorFor(state);
        // The moon uses the ambient spell variant; sun, BOTH and the time-of-day cases use the
        // plain one.
        EnumParticleTypes type = effectiveTarget == CelestialTarget.MOON
                ? EnumParticleTypes.SPELL_MOB_AMBIENT
                : EnumParticleTypes.SPELL_MOB;

        // Spawns 2 to 8 particles per burst, e.g. beat 0.5 gives 2 + round(3.0) = 5.
        int particles = 2 + Math.round(state.beat * 6.0F);
        for (int i = 0; i < particles; i++) {
            // Random jitter spans a cube of side 0.18 when silent and up to 0.56 at full
            // amplitude.
            double spread = 0.18D + state.amplitude * 0.38D;
            minecraft.field_71441_e.func_175688_a(type,
                    sx + (minecraft.field_71441_e.field_73012_v.nextDouble() - 0.5D) * spread,
                    sy + (minecraft.field_71441_e.field_73012_v.nextDouble() - 0.5D) * spread,
                    sz + (minecraft.field_71441_e.field_73012_v.nextDouble() - 0.5D) * spread,
                    Math.max(0.01D, color[0]),
                    Math.max(0.01D, color[1]),
                    Math.max(0.01D, color[2]));

            if (effectiveTarget == CelestialTarget.SUN || effectiveTarget == CelestialTarget.BOTH) {
                // Sparks appear only on strong beats; the velocities centre each channel on 0.5,
                // so colour sets a small drift of at most 0.02 per axis.
                if (state.beat > 0.35F) {
                    minecraft.field_71441_e.func_175688_a(EnumParticleTypes.FIREWORKS_SPARK,
                            sx + (minecraft.field_71441_e.field_73012_v.nextDouble() - 0.5D) * spread,
                            sy + (minecraft.field_71441_e.field_73012_v.nextDouble() - 0.5D) * spread,
                            sz + (minecraft.field_71441_e.field_73012_v.nextDouble() - 0.5D) * spread,
                            (color[0] - 0.5D) * 0.04D,
                            (color[1] - 0.5D) * 0.04D,
                            (color[2] - 0.5D) * 0.04D);
                }
            }
        }
    }

    /**
     * The custom sky is active only when the config flag is on, the strongest state was refreshed
     * within 30 ticks of the world's total time, the handler reports it active, and the provider
     * is a surface world.
     */
    private void updateSkyRenderer(Minecraft minecraft) {
        SyzygyClientState.State state = SyzygyClientState.strongest();
        boolean active = BrisaLioMod.config.syzygyEnableCelestialPulse
                && state != null
                && minecraft.field_71441_e.func_82737_E() - state.updatedTick <= 30L
                && SyzygySkyRenderHandler.isCelestialActive(state);
        WorldProvider provider = minecraft.field_71441_e.field_73011_w;
        if (!active || !provider.func_76569_d()) {
            restoreSkyRenderer();
            return;
        }
        // After a dimension change the old provider is restored first, then the new provider and
        // its current renderer are recorded.
        if (this.skyProvider != provider) {
            restoreSkyRenderer();
            this.skyProvider = provider;
            this.previousSkyRenderer = provider.getSkyRenderer();
        }
        // The handler is installed only if it is not already in place. Whatever renderer is
        // current at that moment is remembered, so one set by other code after the first capture
        // is kept for restoring.
        if (provider.getSkyRenderer() != SyzygySkyRenderHandler.INSTANCE) {
            this.previousSkyRenderer = provider.getSkyRenderer();
            provider.setSkyRenderer(SyzygySkyRenderHandler.INSTANCE);
        }
    }

    /**
     * Explicit SUN, MOON and BOTH targets pass through unchanged; any other value falls back to
     * the time of day.
     */
    private CelestialTarget effectiveTarget(net.minecraft.world.World world, SyzygyClientState.State state) {
        if (state.target == CelestialTarget.SUN || state.target == CelestialTarget.MOON || state.target == CelestialTarget.BOTH) {
            return state.target;
        }
        // Without an explicit target, follow whichever body is up: first half of the day is the sun
        long time = world.func_72820_D() % 24000L;
        // Example: time 30000 gives 6000, which is SUN. A negative world time leaves a negative
        // remainder, which fails the first test and yields MOON.
        return time >= 0L && time < 12000L ? CelestialTarget.SUN : CelestialTarget.MOON;
    }

    /**
     * The previous renderer is put back only if the provider still holds this handler, so a
     * renderer installed later by other code is not overwritten. The fields are cleared either
     * way.
     */
    private void restoreSkyRenderer() {
        if (this.skyProvider != null && this.skyProvider.getSkyRenderer() == SyzygySkyRenderHandler.INSTANCE) {
            this.skyProvider.setSkyRenderer(this.previousSkyRenderer);
        }
        this.skyProvider = null;
        this.previousSkyRenderer = null;
    }

    /**
     * Places a disc 86 blocks from the camera toward the sun or moon, drawing a faint wide aura
     * first and then a brighter core blended over it. Example for the sun with scale 0 and energy
     * 0.5: core 7 + 6 = 13; with beat 0.2 the aura is 13 × 1.98 = 25.74.
     */
    private void drawCelestialDisc(net.minecraft.world.World world, float partialTicks, double cameraX, double cameraY, double cameraZ,
            SyzygyClientState.State state, float[] color, boolean moon) {
        double[] direction = celestialDirection(world, partialTicks, moon);
        double centerX = cameraX + direction[0] * SKY_DISTANCE;
        double centerY = cameraY + direction[1] * SKY_DISTANCE;
        double centerZ = cameraZ + direction[2] * SKY_DISTANCE;

        double[] basis = billboardBasis(direction);

        float energy = clamp(state.amplitude + state.beat * 0.85F);
        float spectralIntensity = Math.max(0.0F, Math.min(1.0F, BrisaLioMod.config.syzygySpectralIntensity));
        float[] discColor = moon ? moonColor(color, spectralIntensity) : sunColor(color, spectralIntensity);
        float alpha = moon ? 0.34F + energy * 0.28F : 0.42F + energy * 0.34F;
        float auraAlpha = moon ? 0.11F + energy * 0.13F : 0.16F + energy * 0.18F;
        double baseSize = moon ? 5.5D : 7.0D;
        double configuredScale = moon ? BrisaLioMod.config.syzygyMoonPulseScale : BrisaLioMod.config.syzygySunPulseScale;
        double coreSize = baseSize * (1.0D + configuredScale) + energy * (moon ? 8.5D : 12.0D);
        double auraSize = coreSize * (1.85D + state.beat * 0.65D);

        drawFilledDisc(centerX, centerY, centerZ, basis, auraSize, discColor[0], discColor[1], discColor[2], auraAlpha);
        drawFilledDisc(centerX, centerY, centerZ, basis, coreSize, discColor[0], discColor[1], discColor[2], alpha);

        // The two flare rings appear only on a noticeable beat or amplitude; the outer ring swaps
        // red and blue for a contrasting hue.
        if (BrisaLioMod.config.syzygyEnablePrismaticFlare && (state.beat > 0.18F || state.amplitude > 0.22F)) {
            drawRing(centerX, centerY, centerZ, basis, auraSize * (1.12D + state.beat * 0.25D),
                    discColor[0], discColor[1], discColor[2], 0.42F + state.beat * 0.28F);
            drawRing(centerX, centerY, centerZ, basis, auraSize * (1.46D + state.amplitude * 0.2D),
                    discColor[2], discColor[1], discColor[0], 0.18F + state.beat * 0.2F);
        }
    }

    private double[] celestialDirection(net.minecraft.world.World world, float partialTicks, boolean moon) {
        // The celestial fraction is turned into radians, and the moon is offset by half a turn.
        double angle = world.func_72826_c(partialTicks) * Math.PI * 2.0D;
        if (moon) {
            angle += Math.PI;
        }

        double x = -Math.sin(angle);
        double y = Math.cos(angle);
        double z = 0.0D;
        // Flooring y at 0.08 keeps a body that is below the horizon drawn just above it. Example:
        // fraction 0 gives direction (0, 1, 0), straight overhead.
        if (y < 0.08D) {
            y = 0.08D;
        }

        double length = Math.sqrt(x * x + y * y + z * z);
        if (length < 0.001D) {
            return new double[] { 0.0D, 1.0D, 0.0D };
        }
        return new double[] { x / length, y / length, z / length };
    }

    /**
     * Returns right then up, six values, spanning the plane facing the direction. Right is (dz, 0,
     * -dx), a horizontal perpendicular, and up is right × direction.
     */
    private double[] billboardBasis(double[] direction) {
        double rightX = direction[2];
        double rightY = 0.0D;
        double rightZ = -direction[0];
        double rightLength = Math.sqrt(rightX * rightX + rightY * rightY + rightZ * rightZ);
        // A vertical direction has no horizontal perpendicular, so right becomes (1, 0, 0); for
        // direction (0, 1, 0) this gives up = (0, 0, 1).
        if (rightLength < 0.001D) {
            rightX = 1.0D;
            rightY = 0.0D;
            rightZ = 0.0D;
            rightLength = 1.0D;
        }
        rightX /= rightLength;
        rightY /= rightLength;
        rightZ /= rightLength;

        double upX = rightY * direction[2] - rightZ * direction[1];
        double upY = rightZ * direction[0] - rightX * direction[2];
        double upZ = rightX * direction[1] - rightY * direction[0];
        double upLength = Math.sqrt(upX * upX + upY * upY + upZ * upZ);
        if (upLength < 0.001D) {
            upX = 0.0D;
            upY = 1.0D;
            upZ = 0.0D;
            upLength = 1.0D;
        }
        upX /= upLength;
        upY /= upLength;
        upZ /= upLength;

        return new double[] { rightX, rightY, rightZ, upX, upY, upZ };
    }

    private void drawFilledDisc(double centerX, double centerY, double centerZ, double[] basis, double radius,
            float red, float green, float blue, float alpha) {
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        // A triangle fan with an opaque centre and rim vertices at alpha 0 fades each disc toward
        // its edge.
        buffer.func_181668_a(GL11.GL_TRIANGLE_FAN, DefaultVertexFormats.field_181706_f);
        vertex(buffer, centerX, centerY, centerZ, red, green, blue, alpha);
        // The inclusive bound repeats the first rim vertex, giving 73 rim points, so the fan
        // closes.
        for (int i = 0; i <= DISC_SEGMENTS; i++) {
            double angle = Math.PI * 2.0D * i / DISC_SEGMENTS;
            double offsetX = Math.cos(angle) * radius;
            double offsetY = Math.sin(angle) * radius;
            vertex(buffer,
                    centerX + basis[0] * offsetX + basis[3] * offsetY,
                    centerY + basis[1] * offsetX + basis[4] * offsetY,
                    centerZ + basis[2] * offsetX + basis[5] * offsetY,
                    red, green, blue, 0.0F);
        }
        tessellator.func_78381_a();
    }

    private void drawRing(double centerX, double centerY, double centerZ, double[] basis, double radius,
            float red, float green, float blue, float alpha) {
        // Line width is global GL state, so it is reset to 1 after drawing.
        GL11.glLineWidth(2.0F);
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_LINE_LOOP, DefaultVertexFormats.field_181706_f);
        // A line loop closes itself, so the bound here is exclusive.
        for (int i = 0; i < DISC_SEGMENTS; i++) {
            double angle = Math.PI * 2.0D * i / DISC_SEGMENTS;
            double offsetX = Math.cos(angle) * radius;
            double offsetY = Math.sin(angle) * radius;
            vertex(buffer,
                    centerX + basis[0] * offsetX + basis[3] * offsetY,
                    centerY + basis[1] * offsetX + basis[4] * offsetY,
                    centerZ + basis[2] * offsetX + basis[5] * offsetY,
                    red, green, blue, alpha);
        }
        tessellator.func_78381_a();
        GL11.glLineWidth(1.0F);
    }

    private void vertex(BufferBuilder buffer, double x, double y, double z, float red, float green, float blue, float alpha) {
        // Writes position, then colour, then ends the vertex, matching the position-plus-colour
        // format used by both draw helpers.
        buffer.func_181662_b(x, y, z)
                .func_181669_b(channel(red), channel(green), channel(blue), channel(alpha))
                .func_181675_d();
    }

    /**
     * Starts from a warm base of (1, 0.74, 0.30), adds part of the audio colour, then blends by
     * intensity.
     */
    private float[] sunColor(float[] spectralColor, float spectralIntensity) {
        float weight = 0.35F;
        float red = 1.0F + spectralColor[0] * weight;
        float green = 0.74F + spectralColor[1] * weight;
        float blue = 0.30F + spectralColor[2] * 0.62F;
        return normalizeSpectral(red, green, blue, spectralIntensity);
    }

    /**
     * Starts from a cool bluish base, and uses only 72 percent of the configured intensity, so
     * moon tints stay paler.
     */
    private float[] moonColor(float[] spectralColor, float spectralIntensity) {
        float weight = 0.30F;
        float red = 0.48F + spectralColor[0] * 0.22F;
        float green = 0.62F + spectralColor[1] * weight;
        float blue = 0.94F + spectralColor[2] * 0.35F;
        return normalizeSpectral(red, green, blue, spectralIntensity * 0.72F);
    }

    /**
     * Divides by the largest channel only when one exceeds 1, then blends from white toward that
     * colour by intensity. Example: (1, 0.74, 0.30) at intensity 0.5 gives (1, 0.87, 0.65);
     * intensity 0 gives white.
     */
    private float[] normalizeSpectral(float red, float green, float blue, float spectralIntensity) {
        float max = Math.max(1.0F, Math.max(red, Math.max(green, blue)));
        float normalizedRed = red / max;
        float normalizedGreen = green / max;
        float normalizedBlue = blue / max;
        return new float[] {
                clamp(1.0F + (normalizedRed - 1.0F) * spectralIntensity),
                clamp(1.0F + (normalizedGreen - 1.0F) * spectralIntensity),
                clamp(1.0F + (normalizedBlue - 1.0F) * spectralIntensity)
        };
    }

    private int channel(float value) {
        return toColorChannel(value, 0.0F, 1.0F);
    }

    /**
     * Clamps to the range, then scales to 0..255, e.g. 0.5 gives round(127.5) = 128.
     */
    private int toColorChannel(float value, float min, float max) {
        float clamped = value < min ? min : (value > max ? max : value);
        return Math.round(clamped * 255.0F);
    }

    private float clamp(float value) {
        if (value < 0.0F) {
            return 0.0F;
        }
        if (value > 1.0F) {
            return 1.0F;
        }
        return value;
    }
}
