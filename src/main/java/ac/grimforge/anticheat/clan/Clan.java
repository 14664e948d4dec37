/*
 * Holds one clan's identity, roster, officers and pending join requests in plain collections; the
 * getters return them directly, so callers change them in place. Creating a clan puts the owner
 * into both the members set and the names map. addMember also clears that player's pending
 * request, so through these methods a player is not both a member and an applicant. The
 * no-argument constructors leave the fields unset, but getIconHead still returns "DRAGON" when the
 * icon is null.
 */
package ac.grimforge.anticheat.clan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Clan {
    private String id;
    private String name;
    private String tag;
    private UUID owner;
    private String ownerName;
    private String iconHead; // Repräsentiert den Namen des Heads
    private final Set<UUID> members = new HashSet<>();
    private final Map<UUID, String> memberNames = new HashMap<>();
    private final Set<UUID> officers = new HashSet<>();
    /**
     * Kept in arrival order; addRequest allows at most one entry per applicant UUID.
     */
    private final List<JoinRequest> pendingRequests = new ArrayList<>();
    private long createdAt;

    public static class JoinRequest {
        public UUID applicantUuid;
        public String applicantName;
        public long requestTime;

        public JoinRequest() {}

        public JoinRequest(UUID applicantUuid, String applicantName) {
            this.applicantUuid = applicantUuid;
            this.applicantName = applicantName;
            this.requestTime = System.currentTimeMillis();
        }
    }

    public Clan() {
    }

    public Clan(String name, UUID owner, String ownerName, String iconHead) {
        // The id is the first 8 characters of a random UUID string, which are 8 hex digits.
        this.id = UUID.randomUUID().toString().substring(0, 8);
        this.name = name;
        // The tag is the name's first four characters upper-cased: "Dragons" gives "DRAG", and
        // "Axe" stays whole as "AXE". toUpperCase here uses the default locale.
        this.tag = name.length() > 4 ? name.substring(0, 4).toUpperCase() : name.toUpperCase();
        this.owner = owner;
        this.ownerName = ownerName;
        this.iconHead = iconHead != null ? iconHead : "DRAGON";
        this.members.add(owner);
        this.memberNames.put(owner, ownerName);
        this.createdAt = System.currentTimeMillis();
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public UUID getOwner() { return owner; }
    /**
     * Changes only the owner field; the members set, names and officers are not touched.
     */
    public void setOwner(UUID owner) { this.owner = owner; }
    public String getOwnerName() { return ownerName; }
    public void setOwnerName(String ownerName) { this.ownerName = ownerName; }
    public String getIconHead() { return iconHead != null ? iconHead : "DRAGON"; }
    public void setIconHead(String iconHead) { this.iconHead = iconHead; }
    public Set<UUID> getMembers() { return members; }
    public Map<UUID, String> getMemberNames() { return memberNames; }
    public Set<UUID> getOfficers() { return officers; }
    public List<JoinRequest> getPendingRequests() { return pendingRequests; }
    public long getCreatedAt() { return createdAt; }

    public boolean isOwner(UUID uuid) {
        return owner != null && owner.equals(uuid);
    }

    public boolean isOfficer(UUID uuid) {
        // The owner is not implied: they are in officers only if added, so canManage is the check
        // that covers both roles.
        return officers.contains(uuid);
    }

    public boolean canManage(UUID uuid) {
        return isOwner(uuid) || isOfficer(uuid);
    }

    public void addOfficer(UUID uuid) {
        officers.add(uuid);
    }

    public void removeOfficer(UUID uuid) {
        officers.remove(uuid);
    }

    public boolean isMember(UUID uuid) {
        return members.contains(uuid);
    }

    public void addMember(UUID uuid, String name) {
        this.members.add(uuid);
        this.memberNames.put(uuid, name);
        this.removeRequest(uuid);
    }

    public void removeMember(UUID uuid) {
        this.members.remove(uuid);
        this.memberNames.remove(uuid);
        // Removing a member also drops officer rank, but the owner field stays as it is.
        this.officers.remove(uuid);
    }

    public void addRequest(UUID uuid, String name) {
        if (!hasRequest(uuid)) {
            this.pendingRequests.add(new JoinRequest(uuid, name));
        }
    }

    public boolean hasRequest(UUID uuid) {
        // Matched by UUID only; the stored name plays no part.
        return this.pendingRequests.stream().anyMatch(r -> r.applicantUuid.equals(uuid));
    }

    public void removeRequest(UUID uuid) {
        this.pendingRequests.removeIf(r -> r.applicantUuid.equals(uuid));
    }
}
