// Stand-in for Forge's IModInfo: id and version of one loaded mod.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();

    /** The version text (Forge returns a version object; callers here only print it). */
    String getVersion();

    String getDisplayName();
}
