// Stand-in for Minecraft's EquipmentSlot: only what this project calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0, "mainhand"), OFFHAND(Type.HAND, 1, "offhand"),
    FEET(Type.ARMOR, 0, "feet"), LEGS(Type.ARMOR, 1, "legs"), CHEST(Type.ARMOR, 2, "chest"), HEAD(Type.ARMOR, 3, "head");

    private final Type type;
    private final int index;
    private final String name;

    EquipmentSlot(Type type, int index, String name) { this.type = type; this.index = index; this.name = name; }

    public Type getType() { return type; }
    /** Index within its type: hands 0-1, armor feet=0 .. head=3. */
    public int getIndex() { return index; }
    public String getName() { return name; }
    public boolean isArmor() { return type == Type.ARMOR; }

    public enum Type { HAND, ARMOR }
}
