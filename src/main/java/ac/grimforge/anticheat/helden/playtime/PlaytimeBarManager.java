/*
 * Three static hooks that each take a ServerPlayer; as written, calling them has no effect.
 */
package ac.grimforge.anticheat.helden.playtime;

import net.minecraft.server.level.ServerPlayer;

public class PlaytimeBarManager {
   public static void createBossBar(ServerPlayer player) {
   }

   public static void removeBossBar(ServerPlayer player) {
   }

   public static void updateBossBar(ServerPlayer player) {
   }
}
