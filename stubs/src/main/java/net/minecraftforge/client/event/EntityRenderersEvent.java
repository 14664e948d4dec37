// Stand-in for Forge's EntityRenderersEvent: AddLayers lets mods add render layers to the player renderers.
package net.minecraftforge.client.event;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<String, PlayerRenderer> skins;

        /** skins: the player renderer per skin model name ("default", "slim"). */
        public AddLayers(Map<String, PlayerRenderer> skins) { this.skins = skins; }

        public Set<String> getSkins() { return skins.keySet(); }

        public EntityRenderer<? extends Player> getSkin(String skinName) { return skins.get(skinName); }
    }
}
