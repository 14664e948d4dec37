// Stand-in for Minecraft's ParticleStatus: the particles option values.
package net.minecraft.client;

/**
 * Only the constants here; Minecraft's also carries an id and a translation key.
 */
public enum ParticleStatus { ALL, DECREASED, MINIMAL }
