/*
 * Draws a replacement sky in three layers: a gradient box, a fixed star field, then the sun and
 * moon turned by the world's celestial angle. When the state from SyzygyClientState.strongest() is
 * active, the sun and moon also grow, take on colour and gain halos. render is the only entry
 * point. It dims the sky colour for rain, sets GL state in a fixed order, draws each layer and
 * then restores that state. Star directions are built once from a fixed seed, and the pulse and
 * colour maths read the State's amplitude, beat and band levels together with flags in
 * BrisaLioMod.config.
 */
package com.brisalio.client.render;

import com.brisalio.BrisaLioMod;
import com.brisalio.client.render.SyzygyClientState.State;
import com.brisalio.syzygy.CelestialTarget;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.client.IRenderHandler;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class SyzygySkyRenderHandler extends IRenderHandler {

    /**
     * Single shared handler; the private constructor keeps it the only instance.
     */
    public static final SyzygySkyRenderHandler INSTANCE = new SyzygySkyRenderHandler();

    private static final ResourceLocation SUN_TEXTURES = new ResourceLocation("textures/environment/sun.png");
    private static final ResourceLocation MOON_PHASES_TEXTURES = new ResourceLocation("textures/environment/moon_phases.png");
    private static final int STAR_COUNT = 128;
    private static final int DISC_SEGMENTS = 48;
    private static final int RING_SEGMENTS = 64;

    /**
     * Built once when the class loads, so the star field is identical every frame and every run.
     */
    private static final double[][] STARS = buildStars();
    /**
     * Shared neutral tint returned whenever colouring is off; callers only read it and never
     * change it.
     */
    private static final float[] WHITE = new float[] { 1.0F, 1.0F, 1.0F };

    private SyzygySkyRenderHandler() {
    }

    /**
     * A null state, a paused state, an amplitude at or below 0.006 or a NONE target all count as
     * inactive, so callers that pass this check may read the state's fields without a null check.
     */
    public static boolean isCelestialActive(State state) {
        return state != null
                && state.playing
                && state.amplitude > 0.006F
                && state.target != CelestialTarget.NONE;
    }

    @Override
    public void render(float partialTicks, WorldClient world, Minecraft mc) {
        // Falls back to the second entity when the first is null, so the sky colour lookup always
        // has an entity to work from.
        Entity view = mc.func_175606_aa();
        if (view == null) {
            view = mc.field_71439_g;
        }

        // May be null; every use in this class either checks for null or sits behind
        // isCelestialActive.
        State state = SyzygyClientState.strongest();
        Vec3d skyColor = world.func_72833_a(view, partialTicks);

        float skyRed = (float) skyColor.field_72450_a;
        float skyGreen = (float) skyColor.field_72448_b;
        float skyBlue = (float) skyColor.field_72449_c;
        float rain = world.func_72867_j(partialTicks);
        // Rain darkens all three channels by up to 55%: rain 1.0 gives dim 0.45, and rain 0.5
        // gives 0.725.
        if (rain > 0.0F) {
            float dim = 1.0F - rain * 0.55F;
            skyRed *= dim;
            skyGreen *= dim;
            skyBlue *= dim;
        }

        // Depth writes stay off for the whole sky pass so nothing drawn here hides world geometry;
        // they are turned back on at the end of render.
        GlStateManager.func_179090_x();
        GlStateManager.func_179129_p();
        GlStateManager.func_179132_a(false);
        GlStateManager.func_179127_m();
        drawSkyBox(skyRed, skyGreen, skyBlue);

        // Fog covers only the sky box; it is turned off before the stars so the stars are not
        // fogged.
        GlStateManager.func_179106_n();
        drawStars(world, partialTicks);

        GlStateManager.func_179098_w();
        GlStateManager.func_179147_l();
        // Normal alpha blending is the starting mode, but drawSunAndMoon switches to additive
        // blending before drawing each body.
        setNormalBlend();

        GlStateManager.func_179094_E();
        // The yaw turns the sky frame, and the second rotation spins it by the celestial angle
        // (0..1 mapped to 0..360 degrees), so the sun at +y and the moon at -y sweep across the
        // sky as time passes.
        GlStateManager.func_179114_b(-90.0F, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(world.func_72826_c(partialTicks) * 360.0F, 1.0F, 0.0F, 0.0F);
        drawSunAndMoon(world, mc, state, partialTicks);
        GlStateManager.func_179121_F();

        // Restores the GL state that later world rendering expects: blending off, culling on,
        // texturing on, depth writes on and a white colour.
        GlStateManager.func_179084_k();
        GlStateManager.func_179089_o();
        GlStateManager.func_179098_w();
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Derives three tones from one sky colour. With red 0.5, top = 0.555, horizon = 0.36 and
     * bottom = 0.04. Blue is lifted slightly more at each level so the zenith leans blue.
     */
    private void drawSkyBox(float red, float green, float blue) {
        float topRed = clamp(red * 1.08F + 0.015F);
        float topGreen = clamp(green * 1.08F + 0.015F);
        float topBlue = clamp(blue * 1.10F + 0.025F);
        float horizonRed = clamp(red * 0.72F);
        float horizonGreen = clamp(green * 0.72F);
        float horizonBlue = clamp(blue * 0.76F);
        float bottomRed = clamp(red * 0.08F);
        float bottomGreen = clamp(green * 0.09F);
        float bottomBlue = clamp(blue * 0.12F);

        float s = 100.0F;
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);

        // Each face gives its first two vertices the first colour and its last two the second. The
        // top and bottom faces use one colour each, so they are flat. On the four sides the first
        // two vertices sit at y = -s, so each side fades from the bottom tone up to the horizon
        // tone.
        face(buffer, -s, s, -s, s, s, -s, s, s, s, -s, s, s,
                topRed, topGreen, topBlue, topRed, topGreen, topBlue);
        face(buffer, -s, -s, s, s, -s, s, s, -s, -s, -s, -s, -s,
                bottomRed, bottomGreen, bottomBlue, bottomRed, bottomGreen, bottomBlue);
        face(buffer, -s, -s, -s, s, -s, -s, s, s, -s, -s, s, -s,
                bottomRed, bottomGreen, bottomBlue, horizonRed, horizonGreen, horizonBlue);
        face(buffer, s, -s, -s, s, -s, s, s, s, s, s, s, -s,
                bottomRed, bottomGreen, bottomBlue, horizonRed, horizonGreen, horizonBlue);
        face(buffer, s, -s, s, -s, -s, s, -s, s, s, s, s, s,
                bottomRed, bottomGreen, bottomBlue, horizonRed, horizonGreen, horizonBlue);
        face(buffer, -s, -s, s, -s, -s, -s, -s, s, -s, -s, s, s,
                bottomRed, bottomGreen, bottomBlue, horizonRed, horizonGreen, horizonBlue);

        tessellator.func_78381_a();
    }

    private void drawStars(WorldClient world, float partialTicks) {
        float brightness = world.func_72880_h(partialTicks);
        // At or below 0.015 brightness the stars are skipped entirely, which avoids a draw call
        // for invisible quads.
        if (brightness <= 0.015F) {
            return;
        }

        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        // Additive blending with brightness as alpha makes the stars fade smoothly as brightness
        // falls, without darkening the sky behind them.
        GlStateManager.func_187428_a(
                GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);

        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);

        for (double[] star : STARS) {
            double x = star[0] * 100.0D;
            double y = star[1] * 100.0D;
            double z = star[2] * 100.0D;
            double size = star[3];
            // Each star is a small diamond in the x/y plane at its own z. Its half-diagonal is the
            // star's stored size, which is between 0.08 and 0.19 at radius 100.
            vertex(buffer, x - size, y, z, 1.0F, 1.0F, 1.0F, brightness);
            vertex(buffer, x, y + size, z, 1.0F, 1.0F, 1.0F, brightness);
            vertex(buffer, x + size, y, z, 1.0F, 1.0F, 1.0F, brightness);
            vertex(buffer, x, y - size, z, 1.0F, 1.0F, 1.0F, brightness);
        }

        tessellator.func_78381_a();
        GlStateManager.func_179084_k();
        GlStateManager.func_179098_w();
    }

    private void drawSunAndMoon(WorldClient world, Minecraft mc, State state, float partialTicks) {
        CelestialTarget effectiveTarget = effectiveTarget(world, state);
        // A target of BOTH lights up both bodies. An inactive state leaves both at scale 1 and
        // white, so the vanilla look is kept.
        boolean sunActive = isCelestialActive(state)
                && (effectiveTarget == CelestialTarget.SUN || effectiveTarget == CelestialTarget.BOTH);
        boolean moonActive = isCelestialActive(state)
                && (effectiveTarget == CelestialTarget.MOON || effectiveTarget == CelestialTarget.BOTH);
        float sunScale = apparentAngularScale(state, world, partialTicks, sunActive, true);
        float moonScale = apparentAngularScale(state, world, partialTicks, moonActive, false);
        float[] sunColor = sunActive ? sunColor(state) : WHITE;
        float[] moonColor = moonActive ? moonColor(state) : WHITE;

        setAdditiveBlend();
        mc.func_110434_K().func_110577_a(SUN_TEXTURES);
        drawTexturedQuad(30.0F * sunScale, 100.0F, -1.0F, 0.0F, 0.0F, 1.0F, 1.0F,
                sunColor, 1.0F);
        if (sunActive) {
            drawCelestialHalo(30.0F * sunScale, true, state);
        }

        // Pick the current phase cell from the 4x2 moon phase atlas
        int phase = world.func_72853_d();
        int phaseX = phase % 4;
        int phaseY = phase / 4 % 2;
        float u0 = phaseX / 4.0F;
        float v0 = phaseY / 2.0F;
        float u1 = (phaseX + 1) / 4.0F;
        float v1 = (phaseY + 1) / 2.0F;
        setAdditiveBlend();
        mc.func_110434_K().func_110577_a(MOON_PHASES_TEXTURES);
        // The moon's UVs are passed in reverse order and zSign is flipped, so its texture is
        // turned round relative to the sun's. The moon sits at y = -100, opposite the sun.
        drawTexturedQuad(20.0F * moonScale, -100.0F, 1.0F, u1, v1, u0, v0,
                moonColor, 1.0F);
        if (moonActive) {
            drawCelestialHalo(20.0F * moonScale, false, state);
        }
    }

    private CelestialTarget effectiveTarget(WorldClient world, State state) {
        if (state == null) {
            return CelestialTarget.NONE;
        }
        // Without an explicit target, follow whichever body is up: daytime sun, otherwise moon
        if (state.target != CelestialTarget.SUN
                && state.target != CelestialTarget.MOON
                && state.target != CelestialTarget.BOTH) {
            // With no explicit target, world time modulo 24000 decides. For example, 18000 falls
            // in the second half and picks MOON. A negative remainder also lands on MOON.
            long time = world.func_72820_D() % 24000L;
            return time >= 0L && time < 12000L ? CelestialTarget.SUN : CelestialTarget.MOON;
        }
        return state.target;
    }

    private void drawTexturedQuad(float size, float y, float zSign,
            float u0, float v0, float u1, float v1, float[] color, float alpha) {
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        // Uses a format with position, texture coordinates and colour. The colour multiplies the
        // texture, so WHITE leaves it unchanged.
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181709_i);
        // zSign mirrors the quad along z; culling is off during the sky pass, so either winding is
        // visible.
        texturedVertex(buffer, -size, y, zSign * -size, u0, v0, color, alpha);
        texturedVertex(buffer, size, y, zSign * -size, u1, v0, color, alpha);
        texturedVertex(buffer, size, y, zSign * size, u1, v1, color, alpha);
        texturedVertex(buffer, -size, y, zSign * size, u0, v1, color, alpha);
        tessellator.func_78381_a();
    }

    private void drawCelestialHalo(float baseSize, boolean sun, State state) {
        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        setAdditiveBlend();

        // Only reached when the body is active, so state is non-null here.
        float[] mapped = sun ? sunColor(state) : moonColor(state);
        // Example for the sun with baseSize 30 and beat 0.5: radius = 30 * 1.42 * 1.175 ≈ 50.1 and
        // alpha = 0.35. Because beat is above 0.20, a ring is also drawn at about 61.1 with alpha
        // 0.39.
        float radius = baseSize * (sun ? 1.42F : 1.55F) * (1.0F + state.beat * 0.35F);
        float alpha = (sun ? 0.26F : 0.18F) + state.beat * 0.18F;
        // The halo sits just beyond the body's plane (100.05 against 100), so the two surfaces do
        // not lie exactly on top of each other.
        drawFlatDisc(radius, sun ? 100.05F : -100.05F, sun ? -1.0F : 1.0F,
                mapped[0], mapped[1], mapped[2], alpha);
        if (state.beat > 0.20F) {
            drawFlatRing(radius * 1.22F, sun ? 100.08F : -100.08F, sun ? -1.0F : 1.0F,
                    mapped[0], mapped[1], mapped[2], 0.28F + state.beat * 0.22F);
        }
        GlStateManager.func_179098_w();
    }

    private void drawFlatDisc(float radius, float y, float zSign,
            float red, float green, float blue, float alpha) {
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_TRIANGLE_FAN, DefaultVertexFormats.field_181706_f);
        // Opaque center fading out to a transparent rim
        vertex(buffer, 0.0D, y, 0.0D, red, green, blue, alpha);
        // Using <= emits DISC_SEGMENTS + 1 rim points, so the last point repeats the first and
        // closes the fan without a gap.
        for (int i = 0; i <= DISC_SEGMENTS; i++) {
            double theta = Math.PI * 2.0D * i / DISC_SEGMENTS;
            vertex(buffer, Math.cos(theta) * radius, y,
                    zSign * Math.sin(theta) * radius, red, green, blue, 0.0F);
        }
        tessellator.func_78381_a();
    }

    private void drawFlatRing(float radius, float y, float zSign,
            float red, float green, float blue, float alpha) {
        // Line width is global GL state, so it is reset to 1 after drawing to keep it from leaking
        // into other line rendering.
        GL11.glLineWidth(2.0F);
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_LINE_LOOP, DefaultVertexFormats.field_181706_f);
        // A line loop closes itself, so unlike the disc the ring stops at i < RING_SEGMENTS to
        // avoid a duplicate point.
        for (int i = 0; i < RING_SEGMENTS; i++) {
            double theta = Math.PI * 2.0D * i / RING_SEGMENTS;
            vertex(buffer, Math.cos(theta) * radius, y,
                    zSign * Math.sin(theta) * radius, red, green, blue, alpha);
        }
        tessellator.func_78381_a();
        GL11.glLineWidth(1.0F);
    }

    private float apparentAngularScale(State state, WorldClient world, float partialTicks,
            boolean active, boolean sun) {
        // An inactive body, a null state or the config switch being off all leave the body at its
        // normal size.
        if (!active || state == null || !BrisaLioMod.config.syzygyEnableCelestialPulse) {
            return 1.0F;
        }

        float configuredScale = sun
                ? BrisaLioMod.config.syzygySunPulseScale
                : BrisaLioMod.config.syzygyMoonPulseScale;
        // A slow sine wobble of ±0.035 driven by total world time, so an active body breathes even
        // in quiet passages.
        float idlePulse = (float) Math.sin((world.func_82737_E() + partialTicks) * 0.16F) * 0.035F;
        float envelope = state.amplitude;
        float beat = state.beat;
        float amplitude = MathHelper.func_76131_a(envelope + beat * 0.45F, 0.0F, 1.0F);
        // Example for the sun with amplitude 0.5, beat 0.4 and configured scale 0.5: the combined
        // level is 0.68, so musicPulse ≈ 0.594 * 1.205 ≈ 0.716 and beatPulse = 0.104. The scale is
        // then about 1.82, within [0.92, 2.35].
        float musicPulse = (float) Math.pow(amplitude, 1.35F) * (0.38F + configuredScale * 1.65F);
        float beatPulse = beat * (sun ? 0.26F : 0.18F);
        float maxScale = sun ? 2.35F : 2.05F;
        return MathHelper.func_76131_a(1.0F + idlePulse + musicPulse + beatPulse, 0.92F, maxScale);
    }

    private float[] sunColor(State state) {
        if (!BrisaLioMod.config.syzygyEnableSpectralSunColor) {
            return WHITE;
        }

        // The energy term combines the envelope and the beat in the same way as the pulse maths,
        // clamped to 0..1.
        float energy = MathHelper.func_76131_a(state.amplitude + state.beat * 0.45F, 0.0F, 1.0F);
        float red = 0.78F + state.bass * 1.05F + energy * 0.12F;
        float green = 0.36F + state.mids * 1.05F + energy * 0.04F;
        float blue = 0.08F + state.treble * 1.10F + state.beat * 0.08F;
        // Blends from a warm base colour toward the band-driven colour by the configured
        // intensity.
        return spectralColor(1.0F, 0.58F, 0.16F, red, green, blue,
                BrisaLioMod.config.syzygySpectralIntensity);
    }

    private float[] moonColor(State state) {
        if (!BrisaLioMod.config.syzygyEnableSpectralMoonColor) {
            return WHITE;
        }

        float energy = MathHelper.func_76131_a(state.amplitude + state.beat * 0.45F, 0.0F, 1.0F);
        float red = 0.24F + state.bass * 0.48F;
        float green = 0.54F + state.mids * 0.62F + energy * 0.08F;
        float blue = 0.86F + state.treble * 0.70F + state.beat * 0.12F;
        // The moon starts from a cool base and uses 72% of the configured intensity, so its tint
        // shifts less than the sun's.
        return spectralColor(0.62F, 0.76F, 1.0F, red, green, blue,
                BrisaLioMod.config.syzygySpectralIntensity * 0.72F);
    }

    private float[] spectralColor(float baseRed, float baseGreen, float baseBlue,
            float red, float green, float blue, float intensity) {
        // Band colours may overshoot to 1.35 before blending, so a strong band can push a channel
        // to full brightness even at partial intensity. For example, base 1.0 toward 1.35 at
        // intensity 0.5 gives 1.175, which is clamped to 1.0.
        float spectralRed = MathHelper.func_76131_a(red, 0.0F, 1.35F);
        float spectralGreen = MathHelper.func_76131_a(green, 0.0F, 1.35F);
        float spectralBlue = MathHelper.func_76131_a(blue, 0.0F, 1.35F);
        // Intensity is clamped to 0..1: 0 returns the base colour and 1 returns the clamped band
        // colour.
        float factor = clamp(intensity);
        return new float[] {
            clamp(baseRed + (spectralRed - baseRed) * factor),
            clamp(baseGreen + (spectralGreen - baseGreen) * factor),
            clamp(baseBlue + (spectralBlue - baseBlue) * factor)
        };
    }

    private static void setNormalBlend() {
        GlStateManager.func_187428_a(
                GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
    }

    private static void setAdditiveBlend() {
        GlStateManager.func_187428_a(
                GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
    }

    private void face(BufferBuilder buffer,
            float x1, float y1, float z1,
            float x2, float y2, float z2,
            float x3, float y3, float z3,
            float x4, float y4, float z4,
            float bottomRed, float bottomGreen, float bottomBlue,
            float topRed, float topGreen, float topBlue) {
        vertex(buffer, x1, y1, z1, bottomRed, bottomGreen, bottomBlue, 1.0F);
        vertex(buffer, x2, y2, z2, bottomRed, bottomGreen, bottomBlue, 1.0F);
        vertex(buffer, x3, y3, z3, topRed, topGreen, topBlue, 1.0F);
        vertex(buffer, x4, y4, z4, topRed, topGreen, topBlue, 1.0F);
    }

    private void vertex(BufferBuilder buffer, double x, double y, double z,
            float red, float green, float blue, float alpha) {
        // Converts every channel through channel(), so colour maths that lands outside 0..1 never
        // wraps around in the byte colour.
        buffer.func_181662_b(x, y, z).func_181669_b(channel(red), channel(green), channel(blue), channel(alpha))
                .func_181675_d();
    }

    private void texturedVertex(BufferBuilder buffer, double x, double y, double z,
            float u, float v, float[] color, float alpha) {
        buffer.func_181662_b(x, y, z).func_187315_a(u, v)
                .func_181669_b(channel(color[0]), channel(color[1]), channel(color[2]), channel(alpha))
                .func_181675_d();
    }

    private int channel(float value) {
        // Maps 0..1 to 0..255 with rounding; for example, 0.5 gives 128, and 1.2 is clamped to
        // 255.
        return Math.round(clamp(value) * 255.0F);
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

    /**
     * Rejection sampling in the cube [-1,1]^3 with a fixed seed. The loop runs until all
     * STAR_COUNT slots are filled, so the number of random draws depends on how many samples are
     * rejected.
     */
    private static double[][] buildStars() {
        Random random = new Random(10842L);
        double[][] stars = new double[STAR_COUNT][4];
        int count = 0;
        while (count < STAR_COUNT) {
            double x = random.nextDouble() * 2.0D - 1.0D;
            double y = random.nextDouble() * 2.0D - 1.0D;
            double z = random.nextDouble() * 2.0D - 1.0D;
            double length = Math.sqrt(x * x + y * y + z * z);
            // Skip samples too close to the origin and those well below the horizon
            if (length < 0.25D || y < -0.1D) {
                continue;
            }
            stars[count][0] = x / length;
            stars[count][1] = y / length;
            stars[count][2] = z / length;
            // The size draw comes after the three coordinates, so changing the rejection rule also
            // changes every later star's size.
            stars[count][3] = 0.08D + random.nextDouble() * 0.11D;
            count++;
        }
        return stars;
    }
}
