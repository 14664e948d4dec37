/*
 * Boots the client harness once and checks what the local client renders by matching and counting
 * the lines that show prints for one player's frame, together with the sounds, screens and
 * inventory dumps. All tests share one server, and leave() quits every player afterwards so each
 * test joins its own players.
 */
package ac.grimforge.anticheat.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import ac.grimforge.anticheat.ForgeCase;
import ac.grimforge.anticheat.helden.HeldenModItems;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What the local client draws: the lives HUD, the amulet slot and layer, the death screen (`show` prints the frame). */
class LivesAmuletDeathTest extends ForgeCase {
    @BeforeAll
    static void up() throws Exception { bootClient(); }

    @AfterEach
    void leave() {
        for (var p : List.copyOf(forge.host.server().getPlayerList().getPlayers())) forge.run("quit " + p.getGameProfile().getName());
    }

    /**
     * Splits the output into lines, so each printed line containing s counts once.
     */
    private static long count(String out, String s) { return out.lines().filter(l -> l.contains(s)).count(); }

    @Test
    void livesSyncSetsTheFilledHearts() {
        String out = forge.run("join Lea", "join Max", "show Lea");
        // Three filled hearts right after joining.
        assertEquals(3, count(out, "[Lea show] client draws: blit minecrafthelden:textures/minecrafthelden/mylives.png"));
        out = forge.run("kill Lea by Max", "show Lea");
        assertTrue(out.contains("(Verbleibend: §b2/3 §7Leben)"));
        // After one death dealt by Max, 2 of 3 lives remain: the filled texture appears twice and
        // the empty one three times.
        assertEquals(2, count(out, "[Lea show] client draws: blit minecrafthelden:textures/minecrafthelden/mylives.png"));
        assertEquals(3, count(out, "[Lea show] client draws: blit minecrafthelden:textures/minecrafthelden/emptylives.png"));
    }

    @Test
    void amuletSlotEquipsFromTheCursorAndHandsItBack() {
        // inventory screen at 125,37 (427x240 GUI): the amulet slot is at 201,78; hotbar slot 0 is menu slot 36
        String out = forge.run("join Ari", "give Ari grimforge:lifesaver", "key Ari e", "tick", "click Ari 36",
                "mouse Ari 205 82", "show Ari");
        // Putting the held amulet on the amulet slot plays the armour equip sound.
        assertTrue(out.contains("[Ari sound] minecraft:item.armor.equip_generic"));
        // The single amulet has left both the inventory and the cursor, so it now sits in the
        // amulet slot.
        assertFalse(out.contains("grimforge:lifesaver x1"), "neither in the inventory nor on the cursor");
        assertTrue(out.contains("[Ari show] client draws: item 1x Seelenamulett (Lifesaver) at 202,79"));
        // While worn, the amulet is also drawn as a fixed-display item at scale 9, and an effect
        // icon appears beside it.
        assertTrue(out.contains("[Ari show] client draws: item grimforge:lifesaver (fixed) at 176.00,122.50,54.80 scale 9.00"));
        assertTrue(out.contains("[Ari show] client draws: blit minecrafthelden:textures/mob_effect/lifesaver.png at 207,187 size 13x13"));

        // A second click on the slot with an empty cursor takes the amulet back onto the cursor.
        out = forge.run("mouse Ari 205 82", "show Ari");
        assertTrue(out.contains("[Ari show] menu carried: grimforge:lifesaver x1 \"Seelenamulett (Lifesaver)\""));
        // The emptied slot then draws the plain amulet texture at the slot position.
        assertTrue(out.contains("[Ari show] client draws: blit minecrafthelden:textures/item/lifesaver.png at 202,79"));
        assertFalse(out.contains("(fixed)") || out.contains("mob_effect/lifesaver.png"));
    }

    @Test
    void theLocalPlayersDeathShowsTheCustomDeathScreen() {
        String out = forge.run("join Dora", "join Egon", "kill Egon", "show Dora");
        assertTrue(out.contains("[Dora show] client screen: none"), "another player's death is not ours");
        out = forge.run("kill Dora", "show Dora");
        // Dora's own death opens the custom screen, plays its sound and draws the first animation
        // frame over the whole 427x240 GUI.
        assertTrue(out.contains("[Dora show] client screen: CustomDeathScreen \"You Died!\""));
        assertTrue(out.contains("[Dora sound] grimforge:helden"));
        assertTrue(out.contains("[Dora show] client draws: blit minecrafthelden:textures/gui/frames_anim/minecrafthelden_1.jpg at 0,0 size 427x240"));
    }

    @Test
    void anOldAmuletThatFitsNowhereIsDroppedAtTheFeet() {
        // three on the cursor, one put on; the inventory fills up, then a second one is put on over the first
        String out = forge.run("join Ola", "give Ola grimforge:lifesaver 3", "key Ola e", "tick", "click Ola 36",
                "mouse Ola 205 82", "give Ola minecraft:stone 2304", "mouse Ola 205 82", "show Ola");
        // Three picked up, one equipped by the first click and one by the second, leaves 1 on the
        // cursor.
        assertTrue(out.contains("[Ola show] menu carried: grimforge:lifesaver x1"));
        // 2304 stone is 36 stacks of 64, filling all 36 inventory slots so the replaced amulet has
        // nowhere to go.
        assertEquals(36, count(out, "[Ola show] inventory"), "the inventory is full");
        assertEquals(36, count(out, "minecraft:stone x64"));
        assertEquals(1, entities().stream().filter(e -> e instanceof ItemEntity i && i.getItem().is(HeldenModItems.LIFESAVER.get())).count(),
                "the old amulet lies at the player's feet");
    }

    @Test
    void theDeathScreenPutsTheShaderColourBackAfterItsFade() throws InterruptedException {
        String out = forge.run("join Finn", "kill Finn");
        // one animation frame per rendered frame (show), at most one per 20 ms
        for (int i = 0; i < 300 && !out.contains("frames_anim/minecrafthelden_98.jpg"); i++) {
            Thread.sleep(25);
            out = forge.run("show Finn");
        }
        // Frame 98 is drawn fully transparent, alpha 0.00, at the end of the fade.
        assertTrue(out.contains("[Finn show] client draws: blit minecrafthelden:textures/gui/frames_anim/minecrafthelden_98.jpg at 0,0 size 427x240 uv 0,0 of 427x240 tint(1.00,1.00,1.00,0.00)"));
        // Reads the colour as it stands after the last draw, which must be opaque white again.
        assertArrayEquals(new float[] { 1f, 1f, 1f, 1f }, RenderSystem.getShaderColor(), "what is drawn next is not faded");
    }
}
