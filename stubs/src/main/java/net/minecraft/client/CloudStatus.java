// Stand-in for Minecraft's CloudStatus: the clouds option values.
package net.minecraft.client;

public enum CloudStatus { OFF, FAST, FANCY }
