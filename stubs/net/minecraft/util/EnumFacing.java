// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.util;

public enum EnumFacing {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int dx;
    private final int dy;
    private final int dz;

    EnumFacing(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int func_82601_c() { return dx; }
    public int func_96559_d() { return dy; }
    public int func_82599_e() { return dz; }

    public EnumFacing func_176734_d() {
        return values()[ordinal() ^ 1];
    }

    public EnumFacing func_176746_e() {
        switch (this) {
            case NORTH: return EAST;
            case EAST: return SOUTH;
            case SOUTH: return WEST;
            case WEST: return NORTH;
            default: throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        }
    }

    public static EnumFacing func_176733_a(double yaw) {
        EnumFacing[] horizontals = {SOUTH, WEST, NORTH, EAST};
        return horizontals[(int) Math.floor(yaw / 90.0D + 0.5D) & 3];
    }

    public String func_176610_l() { return name().toLowerCase(java.util.Locale.ROOT); }

    @Override
    public String toString() { return func_176610_l(); }
}
