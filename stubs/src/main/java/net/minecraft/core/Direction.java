// Stand-in for Minecraft's Direction: only what this project calls; the six block faces.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, "down"), UP(0, 1, 0, "up"), NORTH(0, 0, -1, "north"),
    SOUTH(0, 0, 1, "south"), WEST(-1, 0, 0, "west"), EAST(1, 0, 0, "east");

    private final int dx, dy, dz;
    private final String name;

    Direction(int dx, int dy, int dz, String name) { this.dx = dx; this.dy = dy; this.dz = dz; this.name = name; }

    public int getStepX() { return dx; }
    public int getStepY() { return dy; }
    public int getStepZ() { return dz; }
    public String getName() { return name; }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH;
            case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }

    public static Direction byName(String n) {
        for (Direction d : values()) if (d.name.equalsIgnoreCase(n)) return d;
        return null;
    }
}
