// Stand-in for Forge's FMLEnvironment: the running Dist; the host sets it (CLIENT when started with --client).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
    public static boolean production = false;
}
