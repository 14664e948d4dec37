/*
 * Registers an operator-only /airdrop command that drops an airdrop at the calling player's X/Z
 * column, snapped to the surface. The handler turns away sources that are not players and any
 * dimension other than the Overworld, hands the final position to AirdropManager.spawnAirdrop, and
 * then reports the coordinates.
 */
package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.airdrop.AirdropManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class AirdropCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only sources at permission level 4 can run it, and it takes no arguments, so the spawn
        // point always comes from the caller's position.
        dispatcher.register(Commands.literal("airdrop")
            .requires(src -> src.hasPermission(4)) // Nur für Admins (OP Level 4)
            .executes(AirdropCommand::executeSpawnAtSelf)
        );
    }

    private static int executeSpawnAtSelf(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("§c[AIRDROP] Nur Spieler können diesen Befehl nutzen!"));
            return 0;
        }

        ServerLevel level = player.serverLevel();
        if (level.dimension() != Level.OVERWORLD) {
            source.sendFailure(Component.literal("§c[AIRDROP] Airdrops können nur in der Overworld gespawnt werden!"));
            return 0;
        }

        var spawnPos = player.blockPosition();

        // Oberste Oberfläche an der X/Z-Position des Spielers bestimmen
        int groundY = level.getHeight(Heightmap.Types.WORLD_SURFACE, spawnPos.getX(), spawnPos.getZ());
        // The player's own Y is discarded. groundY is the WORLD_SURFACE height, the first position
        // above the highest non-air block in that column, so a player at Y 12 below terrain
        // topping out at Y 69 gets the drop at Y 70.
        var finalSpawnPos = new BlockPos(spawnPos.getX(), groundY, spawnPos.getZ());

        // Spawne den Airdrop!
        AirdropManager.spawnAirdrop(level, finalSpawnPos);

        source.sendSuccess(() -> Component.literal("§a[AIRDROP] Airdrop wurde an deiner Position gespawnt!"), true);
        source.sendSuccess(() -> Component.literal("§7Position: §e" + finalSpawnPos.getX() + ", " + finalSpawnPos.getY() + ", " + finalSpawnPos.getZ()), false);

        return 1;
    }
}
