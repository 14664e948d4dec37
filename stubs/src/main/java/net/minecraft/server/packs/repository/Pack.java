// Stand-in for Minecraft's Pack: only what this project calls; a resource pack's id, title and description.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;

public class Pack {
    private final String id;
    private final Component title;
    private final Component description;

    public Pack(String id, Component title, Component description) {
        this.id = id; this.title = title; this.description = description;
    }

    public String getId() { return id; }
    public Component getTitle() { return title; }
    public Component getDescription() { return description; }

    @Override public String toString() { return id; }
}
