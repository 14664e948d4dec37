/*
 * Builds the server-side chest menus for browsing clans, creating one, managing members and
 * handling join requests, and turns slot clicks in them into clan actions. Each opener fills a
 * fresh container and records a GuiSession holding the lists it drew, so a slot index maps back to
 * the clan, member or request shown there. It then opens a ChestMenu whose click override sends
 * chest-slot clicks to the matching handler, which often reopens another menu. Creating a clan
 * spans two steps: choosing an icon, then either using a preset name or taking the player's next
 * chat message as the name, which register() enables by putting onServerChat on the Forge event
 * bus.
 */
package ac.grimforge.anticheat.clan;

import ac.grimforge.anticheat.config.GrimConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ClanGui {

    /**
     * Identifies which of the five menus a session belongs to.
     */
    private enum GuiMode {
        MAIN_LIST,
        CREATE_SELECT_ICON,
        MANAGE_REQUESTS,
        MEMBER_LIST,
        MEMBER_MANAGE
    }

    /**
     * Snapshot taken when a menu is built. The list indexes match the container slots the entries
     * were drawn into, so handlers can resolve a click without reading live clan data. The
     * selected member fields are only filled for the member action menu.
     */
    private static class GuiSession {
        final GuiMode mode;
        final List<Clan> clanList = new ArrayList<>();
        final List<Clan.JoinRequest> requestList = new ArrayList<>();
        final List<UUID> memberList = new ArrayList<>();
        UUID selectedMemberUuid;
        String selectedMemberName;

        GuiSession(GuiMode mode) {
            this.mode = mode;
        }
    }

    /**
     * Latest session per player UUID. Each opener replaces the entry, but the click handlers use
     * the session captured by their own menu.
     */
    private static final Map<UUID, GuiSession> SESSIONS = new ConcurrentHashMap<>();
    /**
     * Name given when the icon menu was opened. handleIconClick removes it, so it is used at most
     * once.
     */
    private static final Map<UUID, String> PENDING_CREATION_NAME = new ConcurrentHashMap<>();
    /**
     * Icon picked while no preset name was set. While an entry exists, onServerChat takes that
     * player's chat messages as clan names. It is cleared on cancel or on a successful create, so
     * a failed name leaves it in place for another try.
     */
    static final Map<UUID, String> PENDING_CREATION_ICON = new ConcurrentHashMap<>();

    /**
     * Registers an instance rather than the class because onServerChat is a non-static subscriber,
     * and Forge only binds instance methods when given an object.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.register(new ClanGui());
    }

    // --- 1. MAIN GUI OPENER ---
    public static void openMainGui(ServerPlayer player) {
        // 54 slots make six rows of nine. Rows one to four (slots 0–35) hold clan icons and rows
        // five and six hold borders and controls.
        SimpleContainer container = new SimpleContainer(54);
        GuiSession session = new GuiSession(GuiMode.MAIN_LIST);

        // Null when the player has no clan. Each later branch on playerClan depends on this.
        Clan playerClan = ClanManager.getClanByPlayer(player.getUUID());
        Collection<Clan> allClans = ClanManager.getAllClans();
        // The snapshot is filled from the same collection the loop below walks, so clanList.get(n)
        // is the clan drawn in slot n.
        session.clanList.addAll(allClans);

        int maxMembers = GrimConfig.get().getMaxClanMembers();

        int slot = 0;
        for (Clan clan : allClans) {
            // Stops at 36 so clan icons never reach the border and control rows.
            if (slot >= 36) break;

            ItemStack icon = getIconItemStack(clan.getIconHead());
            // Membership is decided by comparing clan ids, not object identity.
            boolean isMember = playerClan != null && playerClan.getId().equals(clan.getId());
            boolean hasRequested = clan.hasRequest(player.getUUID());
            // With a configured maximum of 10, a clan with 10 members counts as full and shows
            // "(VOLL)".
            boolean isFull = clan.getMembers().size() >= maxMembers;

            icon.setHoverName(Component.literal("§6§lClan: §e§l" + clan.getName()));
            
            List<Component> lore = new ArrayList<>();
            lore.add(Component.literal("§7Tag: §f[" + clan.getTag() + "]"));
            lore.add(Component.literal("§7Leiter: §e" + clan.getOwnerName()));
            lore.add(Component.literal("§7Mitglieder: §b" + clan.getMembers().size() + "§7/§b" + maxMembers + (isFull ? " §c(VOLL)" : "")));
            lore.add(Component.literal(""));

            // Only one status line is shown, in this order: own clan, then pending request, then
            // full, then open to join.
            if (isMember) {
                lore.add(Component.literal("§a✔ Dein aktueller Clan"));
            } else if (hasRequested) {
                lore.add(Component.literal("§e⏳ Beitrittsanfrage gesendet (Ausstehend)"));
            } else if (isFull) {
                lore.add(Component.literal("§c✖ Dieser Clan ist voll"));
            } else {
                lore.add(Component.literal("§a▶ Klicke, um eine Beitrittsanfrage zu senden!"));
            }
            setLore(icon, lore);
            container.setItem(slot++, icon);
        }

        // Borders on the bottom two rows (slots 36 to 53)
        ItemStack border = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
        // A single-space name hides the pane's default item name in the tooltip.
        border.setHoverName(Component.literal(" "));
        for (int i = 36; i < 54; i++) {
            // Each slot gets its own copy so the slots never share one mutable stack.
            container.setItem(i, border.copy());
        }

        // Bottom control items
        // Slot 45: My Clan Details
        ItemStack myClanItem = new ItemStack(playerClan != null ? getIconItemStack(playerClan.getIconHead()).getItem() : Items.PLAYER_HEAD);
        // When the player has a clan, this button shows the clan's icon item (only the item type
        // is taken from getIconItemStack), otherwise a plain player head.
        if (playerClan != null) {
            myClanItem.setHoverName(Component.literal("§a§lDein Clan: §e" + playerClan.getName()));
            List<Component> lore = new ArrayList<>();
            // The owner check comes first, so an owner who also counts as officer is shown as
            // leader.
            String roleStr = playerClan.isOwner(player.getUUID()) ? "§6Leiter" : (playerClan.isOfficer(player.getUUID()) ? "§eCo-Leiter" : "§bMitglied");
            lore.add(Component.literal("§7Rolle: " + roleStr));
            lore.add(Component.literal("§7Mitglieder: §e" + playerClan.getMembers().size() + "§7/§e" + maxMembers));
            lore.add(Component.literal("§a▶ Klicke, um Mitglieder zu verwalten"));
            lore.add(Component.literal("§7✦ Tippe §e/clan verlassen§7 zum Austreten"));
            setLore(myClanItem, lore);
        } else {
            myClanItem.setHoverName(Component.literal("§cDu bist in keinem Clan"));
            setLore(myClanItem, List.of(
                    Component.literal("§7Erstelle einen eigenen Clan oder tritt einem bei!")
            ));
        }
        // Controls are placed after the border loop so they overwrite panes in those slots.
        container.setItem(45, myClanItem);

        // Slot 49: Create Clan Button (Nether Star)
        ItemStack createBtn = new ItemStack(Items.NETHER_STAR);
        createBtn.setHoverName(Component.literal("§a§l[+ Clan erstellen]"));
        List<Component> createLore = new ArrayList<>();
        // The hint text depends on clan membership, but a click on slot 49 is still checked again
        // live in handleMainClick.
        if (playerClan == null) {
            createLore.add(Component.literal("§7Klicke hier, um deinen eigenen Clan zu gründen"));
            createLore.add(Component.literal("§7und ein individuelles Clan-Icon & Name zu wählen!"));
            createLore.add(Component.literal("§7(Max. §b" + maxMembers + " Mitglieder§7)"));
        } else {
            createLore.add(Component.literal("§cDu bist bereits in einem Clan."));
        }
        setLore(createBtn, createLore);
        container.setItem(49, createBtn);

        // Slot 52: Members GUI access (Always visible if in a clan)
        if (playerClan != null) {
            // Placed only for clan members. Slot 52 otherwise stays a border pane, and the handler
            // ignores it when the player has no clan.
            ItemStack memBtn = new ItemStack(Items.PLAYER_HEAD);
            memBtn.setHoverName(Component.literal("§6§l[👥 Clan-Mitglieder: §e" + playerClan.getMembers().size() + "§6§l]"));
            setLore(memBtn, List.of(
                    Component.literal("§7Klicke, um alle Mitglieder anzuzeigen,"),
                    Component.literal("§7Rollen (Co-Leiter) zu verwalten oder zu kicken!")
            ));
            container.setItem(52, memBtn);
        }

        // Slot 53: Requests GUI access (Only Owners/Officers see pending counts)
        if (playerClan != null && playerClan.canManage(player.getUUID())) {
            // Shown only to players allowed to manage. openRequestsGui repeats that check on open,
            // so a click on slot 53 does nothing beyond a message otherwise.
            ItemStack reqBtn = new ItemStack(Items.WRITABLE_BOOK);
            // The count is read when the menu is built and is not updated while it stays open.
            int pendingCount = playerClan.getPendingRequests().size();
            reqBtn.setHoverName(Component.literal("§e§l[Offene Anfragen: §6" + pendingCount + "§e§l]"));
            setLore(reqBtn, List.of(
                    Component.literal("§7Klicke, um ausstehende Beitrittsanfragen"),
                    Component.literal("§7zu prüfen und anzunehmen!")
            ));
            container.setItem(53, reqBtn);
        }

        // Stored before the menu opens so the map already holds this session when the first click
        // can arrive.
        SESSIONS.put(player.getUUID(), session);

        // The menu shows the container built above directly. The click override captures this
        // session, so later sessions for the same player do not affect this window.
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new ChestMenu(MenuType.GENERIC_9x6, id, inv, container, 6) {
            @Override
            public void clicked(int slotId, int dragType, ClickType clickType, net.minecraft.world.entity.player.Player clickPlayer) {
                // Every click inside the 54 chest slots is routed to the handler and never to
                // super.clicked, so no item can be picked up or moved out of the menu; only clicks
                // in the player's own inventory or outside the window reach vanilla handling, and
                // of those no shift-click or double-click, which would move items into the chest
                // slots (lost on close) or gather display items out of them.
                if (slotId >= 0 && slotId < 54) {
                    handleMainClick((ServerPlayer) clickPlayer, slotId, session);
                } else if (clickType != ClickType.QUICK_MOVE && clickType != ClickType.PICKUP_ALL) {
                    super.clicked(slotId, dragType, clickType, clickPlayer);
                }
            }
        }, Component.literal("§6§l✦ CLAN ÜBERSICHT ✦")));
    }

    // --- 2. ICON SELECTION GUI OPENER ---
    public static void openCreateIconGui(ServerPlayer player, String presetClanName) {
        // A null or blank name removes any stale preset from an earlier call, so the icon click
        // then falls back to asking in chat.
        if (presetClanName != null && !presetClanName.trim().isEmpty()) {
            PENDING_CREATION_NAME.put(player.getUUID(), presetClanName.trim());
        } else {
            PENDING_CREATION_NAME.remove(player.getUUID());
        }

        // Three rows of nine: the icons sit in rows two and three and the back button at the start
        // of row three.
        SimpleContainer container = new SimpleContainer(27);
        GuiSession session = new GuiSession(GuiMode.CREATE_SELECT_ICON);

        // icons and slots are parallel arrays: icons[i] is drawn in slots[i]. Both are passed to
        // handleIconClick so a clicked slot maps back to the same key. For example, slot 21 is
        // index 7, which gives "TOTEM".
        String[] icons = {"DRAGON", "WITHER_SKELETON", "CREEPER", "ZOMBIE", "SKELETON", "PIGLIN", "PLAYER", "TOTEM", "DIAMOND_SWORD", "NETHERITE_HELMET"};
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 21, 22, 23};

        // Fill empty with gray glass
        ItemStack border = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
        border.setHoverName(Component.literal(" "));
        // Panes fill every slot first, and icons and the back button then overwrite their slots.
        for (int i = 0; i < 27; i++) {
            container.setItem(i, border.copy());
        }

        // Place valid icons
        for (int i = 0; i < icons.length && i < slots.length; i++) {
            String iconKey = icons[i];
            ItemStack icon = getIconItemStack(iconKey);
            // The raw key is shown as the name, and that same key is what gets stored as the clan
            // icon.
            icon.setHoverName(Component.literal("§e§lIcon: §6" + iconKey));
            setLore(icon, List.of(Component.literal("§a▶ Klicke, um diesen Kopf/Icon zu wählen!")));
            container.setItem(slots[i], icon);
        }

        // Back button
        ItemStack back = new ItemStack(Items.BARRIER);
        back.setHoverName(Component.literal("§c« Zurück zur Übersicht"));
        // Slot 18 is the back control and is checked first in handleIconClick.
        container.setItem(18, back);

        SESSIONS.put(player.getUUID(), session);

        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new ChestMenu(MenuType.GENERIC_9x3, id, inv, container, 3) {
            @Override
            public void clicked(int slotId, int dragType, ClickType clickType, net.minecraft.world.entity.player.Player clickPlayer) {
                if (slotId >= 0 && slotId < 27) {
                    handleIconClick((ServerPlayer) clickPlayer, slotId, icons, slots);
                } else if (clickType != ClickType.QUICK_MOVE && clickType != ClickType.PICKUP_ALL) {
                    super.clicked(slotId, dragType, clickType, clickPlayer);
                }
            }
        }, Component.literal("§6§l✦ WÄHLE DEIN CLAN-ICON ✦")));
    }

    // --- 3. CLAN MEMBERS GUI OPENER ---
    public static void openMembersGui(ServerPlayer player) {
        // Also reached from the main and member action menus, so a player who has left or been
        // kicked gets this message instead of a menu.
        Clan clan = ClanManager.getClanByPlayer(player.getUUID());
        if (clan == null) {
            player.sendSystemMessage(Component.literal("§c[Clans] Du bist in keinem Clan!"));
            return;
        }

        SimpleContainer container = new SimpleContainer(54);
        GuiSession session = new GuiSession(GuiMode.MEMBER_LIST);
        // Snapshot from the same member collection as the loop below, so memberList.get(n) is the
        // member drawn in slot n.
        session.memberList.addAll(clan.getMembers());

        int maxMembers = GrimConfig.get().getMaxClanMembers();

        int slot = 0;
        for (UUID memberUuid : clan.getMembers()) {
            // Caps at 45 so the bottom row (slots 45–53) stays free for controls.
            if (slot >= 45) break;

            // Members with no stored name are shown as "Spieler". handleMemberListClick uses the
            // same fallback.
            String name = clan.getMemberNames().getOrDefault(memberUuid, "Spieler");
            boolean isOwner = clan.isOwner(memberUuid);
            boolean isOfficer = clan.isOfficer(memberUuid);

            ItemStack skull = new ItemStack(Items.PLAYER_HEAD);
            skull.setHoverName(Component.literal(
                    (isOwner ? "§6§l👑 " : (isOfficer ? "§e§l⭐ " : "§b§l")) + name
            ));

            List<Component> lore = new ArrayList<>();
            lore.add(Component.literal("§7Rolle: " + (isOwner ? "§6§lClan-Leiter" : (isOfficer ? "§e§lCo-Leiter (Kann annehmen)" : "§bMitglied"))));
            lore.add(Component.literal(""));
            // The manage hint follows the same rule as handleMemberListClick: the viewer can
            // manage and the member is not the owner.
            if (clan.canManage(player.getUUID()) && !isOwner) {
                lore.add(Component.literal("§a▶ Klicke, um dieses Mitglied zu verwalten"));
                lore.add(Component.literal("§7(Rolle ändern / Kicken / Leitung übergeben)"));
            } else if (isOwner) {
                lore.add(Component.literal("§6✦ Gründer und Besitzer des Clans"));
            }
            setLore(skull, lore);
            container.setItem(slot++, skull);
        }

        // Bottom controls
        ItemStack border = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
        border.setHoverName(Component.literal(" "));
        for (int i = 45; i < 54; i++) {
            container.setItem(i, border.copy());
        }

        // Back to main gui
        ItemStack back = new ItemStack(Items.BARRIER);
        back.setHoverName(Component.literal("§c« Zurück zur Clan-Übersicht"));
        // Slot 45 replaces the first pane of the bottom row.
        container.setItem(45, back);

        // Info Book
        ItemStack info = new ItemStack(Items.BOOK);
        info.setHoverName(Component.literal("§e§lClan: §6" + clan.getName()));
        setLore(info, List.of(
                Component.literal("§7Mitglieder: §b" + clan.getMembers().size() + "§7/§b" + maxMembers),
                Component.literal("§7Leiter: §e" + clan.getOwnerName())
        ));
        // Slot 49 is the middle of the bottom row. It is informational only, and the handler
        // ignores it.
        container.setItem(49, info);

        SESSIONS.put(player.getUUID(), session);

        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new ChestMenu(MenuType.GENERIC_9x6, id, inv, container, 6) {
            @Override
            public void clicked(int slotId, int dragType, ClickType clickType, net.minecraft.world.entity.player.Player clickPlayer) {
                if (slotId >= 0 && slotId < 54) {
                    handleMemberListClick((ServerPlayer) clickPlayer, slotId, session);
                } else if (clickType != ClickType.QUICK_MOVE && clickType != ClickType.PICKUP_ALL) {
                    super.clicked(slotId, dragType, clickType, clickPlayer);
                }
            }
        }, Component.literal("§6§l✦ CLAN MITGLIEDER ✦")));
    }

    // --- 4. MEMBER ACTION GUI OPENER ---
    public static void openMemberManageGui(ServerPlayer player, UUID targetUuid, String targetName) {
        // Permission is rechecked on every open, including the refresh after toggling a role, so
        // losing manage rights closes off this menu.
        Clan clan = ClanManager.getClanByPlayer(player.getUUID());
        if (clan == null || !clan.canManage(player.getUUID())) {
            player.sendSystemMessage(Component.literal("§c[Clans] Dazu hast du keine Berechtigung!"));
            return;
        }

        SimpleContainer container = new SimpleContainer(27);
        GuiSession session = new GuiSession(GuiMode.MEMBER_MANAGE);
        // The target is kept in the session because the action slots carry no member data of their
        // own.
        session.selectedMemberUuid = targetUuid;
        session.selectedMemberName = targetName;

        // Setup borders
        ItemStack border = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
        border.setHoverName(Component.literal(" "));
        for (int i = 0; i < 27; i++) {
            container.setItem(i, border.copy());
        }

        // 1. Promote / Demote to Officer (Slot 11)
        boolean isOfficer = clan.isOfficer(targetUuid);
        // A golden helmet marks a current officer and an iron helmet a normal member, so the
        // button shows the state a click will change.
        ItemStack roleItem = new ItemStack(isOfficer ? Items.GOLDEN_HELMET : Items.IRON_HELMET);
        roleItem.setHoverName(Component.literal(isOfficer ? "§e§l[⭐ Co-Leiter Status entziehen]" : "§a§l[⭐ Zum Co-Leiter befördern]"));
        setLore(roleItem, List.of(
                Component.literal("§7Erlaubt dem Spieler, Beitrittsanfragen"),
                Component.literal("§7anzunehmen und abzulehnen."),
                Component.literal(""),
                Component.literal(isOfficer ? "§eAktuell: §a§lCo-Leiter" : "§eAktuell: §7Normales Mitglied"),
                Component.literal("§a▶ Klicke zum Umschalten")
        ));
        container.setItem(11, roleItem);

        // 2. Promote to Owner (Slot 13) - Only if current player is owner
        if (clan.isOwner(player.getUUID())) {
            // Built only when the viewer is the owner. For anyone else, slot 13 keeps its border
            // pane.
            ItemStack ownerItem = new ItemStack(Items.NETHER_STAR);
            ownerItem.setHoverName(Component.literal("§6§l[👑 Clan-Leitung übergeben]"));
            setLore(ownerItem, List.of(
                    Component.literal("§cMacht §e" + targetName + " §czum neuen Besitzer!"),
                    Component.literal("§7Du wirst danach zum Co-Leiter."),
                    Component.literal(""),
                    Component.literal("§e▶ Klicke zum Übertragen")
            ));
            container.setItem(13, ownerItem);
        }

        // 3. Kick Member (Slot 15)
        ItemStack kickItem = new ItemStack(Items.REDSTONE_BLOCK);
        // The kick button is placed for every manager, unlike the ownership transfer button.
        kickItem.setHoverName(Component.literal("§c§l[❌ Aus dem Clan werfen]"));
        setLore(kickItem, List.of(
                Component.literal("§7Entfernt §e" + targetName + " §7sofort aus dem Clan."),
                Component.literal(""),
                Component.literal("§c▶ Klicke zum Kicken")
        ));
        container.setItem(15, kickItem);

        // Back control (Slot 18)
        ItemStack back = new ItemStack(Items.BARRIER);
        back.setHoverName(Component.literal("§c« Zurück zur Mitgliederliste"));
        container.setItem(18, back);

        // Each refresh replaces the session with a new one holding the same target.
        SESSIONS.put(player.getUUID(), session);

        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new ChestMenu(MenuType.GENERIC_9x3, id, inv, container, 3) {
            @Override
            public void clicked(int slotId, int dragType, ClickType clickType, net.minecraft.world.entity.player.Player clickPlayer) {
                if (slotId >= 0 && slotId < 27) {
                    handleMemberManageClick((ServerPlayer) clickPlayer, slotId, session);
                } else if (clickType != ClickType.QUICK_MOVE && clickType != ClickType.PICKUP_ALL) {
                    super.clicked(slotId, dragType, clickType, clickPlayer);
                }
            }
        }, Component.literal("§6§l✦ VERWALTE: " + targetName + " ✦")));
    }

    // --- 5. JOIN REQUESTS GUI OPENER ---
    public static void openRequestsGui(ServerPlayer player) {
        // Same permission check as the member action menu, applied again on every refresh after
        // accepting or denying.
        Clan clan = ClanManager.getClanByPlayer(player.getUUID());
        if (clan == null || !clan.canManage(player.getUUID())) {
            player.sendSystemMessage(Component.literal("§c[Clans] Dazu hast du keine Berechtigung!"));
            return;
        }

        SimpleContainer container = new SimpleContainer(54);
        GuiSession session = new GuiSession(GuiMode.MANAGE_REQUESTS);
        // Snapshot used by handleRequestClick to map a slot to its request, in the order they are
        // drawn.
        session.requestList.addAll(clan.getPendingRequests());

        int slot = 0;
        for (Clan.JoinRequest req : clan.getPendingRequests()) {
            // Limited to 45 heads so the bottom row stays free for the border and back button.
            if (slot >= 45) break;

            ItemStack head = new ItemStack(Items.PLAYER_HEAD);
            head.setHoverName(Component.literal("§e§lAnfrage von: §b§l" + req.applicantName));

            List<Component> lore = new ArrayList<>();
            lore.add(Component.literal("§a[Linksklick] §fAnfrage §aANNEHMEN"));
            lore.add(Component.literal("§c[Rechtsklick] §fAnfrage §cABLEHNEN"));
            setLore(head, lore);

            container.setItem(slot++, head);
        }

        // Borders on bottom row
        ItemStack border = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
        border.setHoverName(Component.literal(" "));
        for (int i = 45; i < 54; i++) {
            container.setItem(i, border.copy());
        }

        // Back button
        ItemStack back = new ItemStack(Items.BARRIER);
        back.setHoverName(Component.literal("§c« Zurück zur Clan-Übersicht"));
        container.setItem(45, back);

        SESSIONS.put(player.getUUID(), session);

        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new ChestMenu(MenuType.GENERIC_9x6, id, inv, container, 6) {
            @Override
            public void clicked(int slotId, int dragType, ClickType clickType, net.minecraft.world.entity.player.Player clickPlayer) {
                if (slotId >= 0 && slotId < 54) {
                    handleRequestClick((ServerPlayer) clickPlayer, slotId, dragType, clickType, session);
                } else if (clickType != ClickType.QUICK_MOVE && clickType != ClickType.PICKUP_ALL) {
                    super.clicked(slotId, dragType, clickType, clickPlayer);
                }
            }
        }, Component.literal("§6§l✦ OFFENE BEITRITTSANFRAGEN ✦")));
    }

    // --- CLICK HANDLERS ---

    private static void handleMainClick(ServerPlayer player, int slot, GuiSession session) {
        // A slot inside the clan snapshot sends a join request for that clan. The menu is then
        // closed rather than refreshed.
        if (slot >= 0 && slot < session.clanList.size()) {
            Clan clickedClan = session.clanList.get(slot);
            ClanManager.requestJoin(player, clickedClan);
            player.closeContainer();
        } else if (slot == 45 || slot == 52) { // My Clan Item or Members
            Clan playerClan = ClanManager.getClanByPlayer(player.getUUID());
            if (playerClan != null) {
                openMembersGui(player);
            }
        } else if (slot == 49) { // Create Clan Item
            // Membership is checked live here, since the player may have joined a clan after this
            // menu was drawn.
            if (ClanManager.getClanByPlayer(player.getUUID()) != null) {
                player.sendSystemMessage(Component.literal("§c[Clans] Du bist bereits in einem Clan!"));
                player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
            } else {
                openCreateIconGui(player, null);
            }
        } else if (slot == 53) { // Requests button
            // No permission check is needed here because openRequestsGui enforces it itself.
            openRequestsGui(player);
        }
    }

    private static void handleIconClick(ServerPlayer player, int slot, String[] icons, int[] slots) {
        // Back is handled before the icon lookup because slot 18 is not in the slots array.
        if (slot == 18) { // Back
            openMainGui(player);
            return;
        }

        // Linear search that turns a slot into an icon key. Pane slots match nothing and the click
        // does nothing.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == slot) {
                String chosenIcon = icons[i];
                // Closing first lets the player type into chat when no preset name exists.
                player.closeContainer();

                // Check if a name was pre-defined when opening the icon selection
                String presetName = PENDING_CREATION_NAME.remove(player.getUUID());
                if (presetName != null && !presetName.trim().isEmpty()) {
                    // The result of createClan is not checked on this path, and no icon is left
                    // pending.
                    ClanManager.createClan(player, presetName, chosenIcon);
                } else {
                    // From here on, onServerChat intercepts this player's chat until they cancel
                    // or a create succeeds.
                    PENDING_CREATION_ICON.put(player.getUUID(), chosenIcon);
                    player.sendSystemMessage(Component.literal("§6§l━━━━━━━━━━━━ §e§lCLAN ERSTELLEN §6§l━━━━━━━━━━━━"));
                    player.sendSystemMessage(Component.literal("§a✔ Icon gewählt: §b" + chosenIcon));
                    player.sendSystemMessage(Component.literal("§fBitte schreibe jetzt deinen gewünschten §e§lClan-Namen §fin den Chat:"));
                    player.sendSystemMessage(Component.literal("§7(Tippe §c/clan §7oder §cabbrechen §7zum Abbrechen)"));
                    player.sendSystemMessage(Component.literal("§6§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━"));
                    player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0f, 1.0f);
                }
                return;
            }
        }
    }

    private static void handleMemberListClick(ServerPlayer player, int slot, GuiSession session) {
        // The back control is checked before the member range, though a full list of 45 members
        // never reaches slot 45.
        if (slot == 45) {
            openMainGui(player);
        } else if (slot >= 0 && slot < session.memberList.size()) {
            UUID clickedUuid = session.memberList.get(slot);
            Clan clan = ClanManager.getClanByPlayer(player.getUUID());
            if (clan != null && clan.canManage(player.getUUID()) && !clan.isOwner(clickedUuid)) {
                String name = clan.getMemberNames().getOrDefault(clickedUuid, "Spieler");
                openMemberManageGui(player, clickedUuid, name);
            }
        }
    }

    private static void handleMemberManageClick(ServerPlayer player, int slot, GuiSession session) {
        if (slot == 18) { // Back
            openMembersGui(player);
            return;
        }

        UUID targetUuid = session.selectedMemberUuid;
        // Guards against a session with no target. The action slots have nothing to act on without
        // one.
        if (targetUuid == null) return;

        if (slot == 11) { // Toggle Officer
            ClanManager.toggleOfficer(player, targetUuid);
            // Reopens with the same target so the helmet and label show the new role.
            openMemberManageGui(player, targetUuid, session.selectedMemberName);
        } else if (slot == 13) { // Promote Owner
            ClanManager.promoteToOwner(player, targetUuid);
            // Returns to the member list, because the viewer may no longer be owner and the
            // target's role has changed.
            openMembersGui(player); // After becoming co-leader, back to members GUI
        } else if (slot == 15) { // Kick
            ClanManager.kickMember(player, targetUuid);
            // Returns to the member list because the kicked member no longer belongs on this menu.
            openMembersGui(player); // After kicking, back to members GUI
        }
    }

    private static void handleRequestClick(ServerPlayer player, int slot, int button, ClickType clickType, GuiSession session) {
        // The back control sits in the bottom row, past any request slot.
        if (slot == 45) {
            openMainGui(player);
            return;
        }

        // Resolves the request from the snapshot, so a request already handled elsewhere still
        // maps to its old slot until the refresh.
        if (slot >= 0 && slot < session.requestList.size()) {
            Clan.JoinRequest req = session.requestList.get(slot);
            // A plain left click (either pickup type with button 0) counts as accept; every other
            // click, including right-click (PICKUP with button 1), shift-click and number keys,
            // counts as deny.
            if ((clickType == ClickType.PICKUP_ALL || clickType == ClickType.PICKUP) && button == 0) {
                ClanManager.acceptRequest(player, req.applicantUuid);
            } else {
                ClanManager.denyRequest(player, req.applicantUuid);
            }

            // The refresh rebuilds the list from the clan's current pending requests, so handled
            // entries drop out and the later ones move up.
            openRequestsGui(player); // Refresh
        }
    }

    // --- CHAT INTERCEPT FOR CUSTOM CLAN NAMES ---
    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        // The null check keeps the lookup below from failing on messages without a player.
        ServerPlayer player = event.getPlayer();
        if (player == null) return;

        // Only players with an icon waiting from handleIconClick are intercepted. Other chat
        // passes through untouched.
        String chosenIcon = PENDING_CREATION_ICON.get(player.getUUID());
        if (chosenIcon != null) {
            event.setCanceled(true); // Hide the name from rest of chat

            // Leading and trailing spaces are trimmed before both the cancel check and the name
            // attempt.
            String msg = event.getRawText().trim();
            // Either cancel word, in any letter case, drops the pending icon. No clan is created.
            if (msg.equalsIgnoreCase("abbrechen") || msg.equalsIgnoreCase("cancel")) {
                PENDING_CREATION_ICON.remove(player.getUUID());
                player.sendSystemMessage(Component.literal("§c[Clans] Clan-Erstellung abgebrochen."));
                return;
            }

            // Try to create the clan with the typed name
            if (ClanManager.createClan(player, msg, chosenIcon)) {
                PENDING_CREATION_ICON.remove(player.getUUID());
                // Open main GUI after successful creation
                openMainGui(player);
            } else {
                // The chat hint text gives the range 3–16. The actual name check happens inside
                // createClan.
                player.sendSystemMessage(Component.literal("§eBitte gib einen gültigen Clan-Namen ein (3-16 Zeichen):"));
            }
        }
    }

    // --- UTILITY HELPERS ---

    public static ItemStack getIconItemStack(String iconKey) {
        // A null key and any unrecognised key both give a dragon head. Keys are upper-cased first,
        // so "creeper" gives CREEPER_HEAD.
        if (iconKey == null) return new ItemStack(Items.DRAGON_HEAD);
        // Returns a new stack on every call, so callers can rename it and add lore freely.
        switch (iconKey.toUpperCase()) {
            case "WITHER_SKELETON": return new ItemStack(Items.WITHER_SKELETON_SKULL);
            case "CREEPER": return new ItemStack(Items.CREEPER_HEAD);
            case "ZOMBIE": return new ItemStack(Items.ZOMBIE_HEAD);
            case "SKELETON": return new ItemStack(Items.SKELETON_SKULL);
            case "PIGLIN": return new ItemStack(Items.PIGLIN_HEAD);
            case "PLAYER": return new ItemStack(Items.PLAYER_HEAD);
            case "TOTEM": return new ItemStack(Items.TOTEM_OF_UNDYING);
            case "DIAMOND_SWORD": return new ItemStack(Items.DIAMOND_SWORD);
            case "NETHERITE_HELMET": return new ItemStack(Items.NETHERITE_HELMET);
            case "DRAGON":
            default: return new ItemStack(Items.DRAGON_HEAD);
        }
    }

    private static void setLore(ItemStack item, List<Component> lore) {
        // Writes lore into the item's display compound, creating that compound if it is missing.
        // Any earlier lore is replaced, not appended.
        CompoundTag tag = item.getOrCreateTagElement("display");
        ListTag loreList = new ListTag();
        for (Component c : lore) {
            // Each line is stored as a JSON text component string, which is the form the display
            // Lore list holds.
            loreList.add(StringTag.valueOf(Component.Serializer.toJson(c)));
        }
        tag.put("Lore", loreList);
    }
}
