/*
 * Registers the /clan command tree and a /clans alias with Brigadier, and turns each subcommand
 * into a call on ClanGui or ClanManager. Every handler first resolves the source to a player, so
 * running one from the console fails with the player-required exception. Handlers return 1 on
 * success and 0 when a check fails, sending a chat message in the failing case. Accept and deny
 * find the applicant by name among the clan's pending requests and pass the UUID on, so only
 * players with a request can be resolved.
 */
package ac.grimforge.anticheat.clan;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ClanCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Bare /clan and /clan gui run the same handler, and anfragen and anfrage are two literals
        // for one handler.
        dispatcher.register(Commands.literal("clan")
            .executes(ClanCommand::executeOpenGui)
            .then(Commands.literal("gui")
                .executes(ClanCommand::executeOpenGui)
            )
            .then(Commands.literal("erstellen")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    // Without a name the icon menu opens with null as the name.
                    ClanGui.openCreateIconGui(player, null);
                    return 1;
                })
                .then(Commands.argument("name", StringArgumentType.greedyString())
                    .executes(ClanCommand::executeCreate)
                )
            )
            .then(Commands.literal("anfragen")
                .executes(ClanCommand::executeViewRequests)
            )
            .then(Commands.literal("anfrage")
                .executes(ClanCommand::executeViewRequests)
            )
            .then(Commands.literal("annehmen")
                .then(Commands.argument("spieler", StringArgumentType.word())
                    .executes(ClanCommand::executeAccept)
                )
            )
            .then(Commands.literal("ablehnen")
                .then(Commands.argument("spieler", StringArgumentType.word())
                    .executes(ClanCommand::executeDeny)
                )
            )
            .then(Commands.literal("verlassen")
                .executes(ClanCommand::executeLeave)
            )
            .then(Commands.literal("kick")
                .then(Commands.argument("spieler", StringArgumentType.word())
                    .executes(ClanCommand::executeKick)
                )
            )
            .then(Commands.literal("info")
                .executes(ClanCommand::executeInfo)
            )
        );

        // Alternativer Base-Command clans
        dispatcher.register(Commands.literal("clans")
            .executes(ClanCommand::executeOpenGui)
        );
    }

    private static int executeOpenGui(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Opening the menu cancels a clan creation that waits for its name, as "abbrechen" does.
        if (ClanGui.PENDING_CREATION_ICON.remove(player.getUUID()) != null) {
            player.sendSystemMessage(Component.literal("§c[Clans] Clan-Erstellung abgebrochen."));
        }
        // The menu opens whether or not a pending creation was cancelled.
        ClanGui.openMainGui(player);
        return 1;
    }

    private static int executeCreate(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(ctx, "name");
        ClanGui.openCreateIconGui(player, name);
        return 1;
    }

    private static int executeViewRequests(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        Clan clan = ClanManager.getClanByPlayer(player.getUUID());
        
        // Only the owner passes; officers are refused here even though Clan.canManage would admit
        // them.
        if (clan == null || !clan.isOwner(player.getUUID())) {
            player.sendSystemMessage(Component.literal("§c[Clans] Nur der Clan-Leiter kann Anfragen einsehen!"));
            return 0;
        }

        ClanGui.openRequestsGui(player);
        return 1;
    }

    private static int executeAccept(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String targetName = StringArgumentType.getString(ctx, "spieler");
        Clan clan = ClanManager.getClanByPlayer(player.getUUID());
        
        if (clan == null || !clan.isOwner(player.getUUID())) {
            player.sendSystemMessage(Component.literal("§c[Clans] Nur der Clan-Leiter kann Anfragen annehmen!"));
            return 0;
        }

        UUID applicantUuid = null;
        // The name match ignores case and takes the first matching request, and requests are
        // appended in arrival order.
        for (Clan.JoinRequest req : clan.getPendingRequests()) {
            if (req.applicantName.equalsIgnoreCase(targetName)) {
                applicantUuid = req.applicantUuid;
                break;
            }
        }

        if (applicantUuid == null) {
            player.sendSystemMessage(Component.literal("§c[Clans] Keine Anfrage von '§e" + targetName + "§c' gefunden!"));
            return 0;
        }

        // Only the owner check and the name lookup happen here; the acceptance itself is left to
        // ClanManager with the applicant's UUID.
        ClanManager.acceptRequest(player, applicantUuid);
        return 1;
    }

    private static int executeDeny(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String targetName = StringArgumentType.getString(ctx, "spieler");
        Clan clan = ClanManager.getClanByPlayer(player.getUUID());
        
        if (clan == null || !clan.isOwner(player.getUUID())) {
            player.sendSystemMessage(Component.literal("§c[Clans] Nur der Clan-Leiter kann Anfragen ablehnen!"));
            return 0;
        }

        // Same case-insensitive first-match lookup as in executeAccept.
        UUID applicantUuid = null;
        for (Clan.JoinRequest req : clan.getPendingRequests()) {
            if (req.applicantName.equalsIgnoreCase(targetName)) {
                applicantUuid = req.applicantUuid;
                break;
            }
        }

        if (applicantUuid == null) {
            player.sendSystemMessage(Component.literal("§c[Clans] Keine Anfrage von '§e" + targetName + "§c' gefunden!"));
            return 0;
        }

        ClanManager.denyRequest(player, applicantUuid);
        return 1;
    }

    private static int executeLeave(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // The boolean from leaveClan becomes the command result of 1 or 0.
        if (ClanManager.leaveClan(player)) {
            return 1;
        }
        return 0;
    }

    private static int executeKick(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String targetName = StringArgumentType.getString(ctx, "spieler");
        // The target is passed by name, and resolving it is left to kickMember.
        if (ClanManager.kickMember(player, targetName)) {
            return 1;
        }
        return 0;
    }

    private static int executeInfo(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        Clan clan = ClanManager.getClanByPlayer(player.getUUID());
        
        if (clan == null) {
            player.sendSystemMessage(Component.literal("§c[Clans] Du bist in keinem Clan! Drücke §e§lI §cum die Clan-Liste zu öffnen."));
            return 0;
        }

        // The frame lines repeat the heavy horizontal box-drawing character; the closing line is
        // longer so that it spans the width of the title line.
        player.sendSystemMessage(Component.literal("§6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 §e§lCLAN INFO §6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));
        player.sendSystemMessage(Component.literal("§fName: §e§l" + clan.getName() + " §7[" + clan.getTag() + "]"));
        player.sendSystemMessage(Component.literal("§fLeiter: §6" + clan.getOwnerName()));
        // The count comes from the members set, while the list comes from the memberNames values
        // in hash-map order, not join order.
        player.sendSystemMessage(Component.literal("§fMitglieder (" + clan.getMembers().size() + "): §b" + String.join(", ", clan.getMemberNames().values())));
        player.sendSystemMessage(Component.literal("§fOffene Anfragen: §e" + clan.getPendingRequests().size()));
        player.sendSystemMessage(Component.literal("§6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));
        return 1;
    }
}
