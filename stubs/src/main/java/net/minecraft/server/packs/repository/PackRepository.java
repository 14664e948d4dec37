// Stand-in for Minecraft's PackRepository: only what this project calls; the packs a client has and the ones it uses.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PackRepository {
    private final List<Pack> available;
    private final List<Pack> selected;

    public PackRepository(List<Pack> available, List<Pack> selected) {
        this.available = new ArrayList<>(available);
        this.selected = new ArrayList<>(selected);
        for (Pack p : selected) if (!this.available.contains(p)) this.available.add(p);
    }

    public Collection<Pack> getAvailablePacks() { return Collections.unmodifiableList(available); }
    public Collection<Pack> getSelectedPacks() { return Collections.unmodifiableList(selected); }

    public Pack getPack(String id) {
        for (Pack p : available) if (p.getId().equals(id)) return p;
        return null;
    }

    /** Makes exactly these packs (by id, in order) the selected ones. */
    public void setSelected(Collection<String> ids) {
        selected.clear();
        for (String id : ids) {
            Pack p = getPack(id);
            if (p != null) selected.add(p);
        }
    }
}
