// Stand-in for Minecraft's MobCategory: only what this project needs.
package net.minecraft.world.entity;

/**
 * The game has more categories than these, so ordinals differ.
 */
public enum MobCategory { MONSTER, CREATURE, AMBIENT, WATER_CREATURE, MISC }
