// Stand-in for Minecraft's AttributeInstance: only what this project calls; one entity's value of an attribute.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Runnable onChange;

    public AttributeInstance(Attribute attribute, double baseValue, Runnable onChange) {
        this.attribute = attribute; this.baseValue = baseValue; this.onChange = onChange;
    }

    public Attribute getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double v) {
        if (v == baseValue) return;
        baseValue = v;
        if (onChange != null) onChange.run();
    }
    /** No modifiers in the stand-in: the value is the sanitized base value. */
    public double getValue() { return attribute.sanitizeValue(baseValue); }
}
