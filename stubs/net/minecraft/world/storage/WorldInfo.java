// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.world.storage;

/** Time and weather: the rain and thunder timers count down and flip their weather when they run out. */
public class WorldInfo {
    public long worldTime;
    public long totalTime;
    private boolean raining;
    private boolean thundering;
    private int rainTime;
    private int thunderTime;
    private int cleanWeatherTime;

    public boolean func_76059_o() { return raining; }
    public void func_76084_b(boolean raining) { this.raining = raining; }
    public boolean func_76061_m() { return thundering; }
    public void func_76069_a(boolean thundering) { this.thundering = thundering; }
    public int func_76083_p() { return rainTime; }
    public void func_76080_g(int time) { this.rainTime = time; }
    public int func_76071_n() { return thunderTime; }
    public void func_76090_f(int time) { this.thunderTime = time; }
    public int func_176133_A() { return cleanWeatherTime; }
    public void func_176142_i(int time) { this.cleanWeatherTime = time; }

    /**
     * A spent timer stays at zero here; the game draws a new random one.
     */
    public void tickWeather() {
        if (cleanWeatherTime > 0) {
            cleanWeatherTime--;
            return;
        }
        if (rainTime > 0 && --rainTime == 0) raining = !raining;
        if (thunderTime > 0 && --thunderTime == 0) thundering = !thundering;
    }
}
