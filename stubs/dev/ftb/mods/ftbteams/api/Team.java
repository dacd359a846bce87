// Stand-in for FTB Teams' Team: a player's own team, or a party with an owner and members.
package dev.ftb.mods.ftbteams.api;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;

import net.minecraft.server.level.ServerPlayer;

/**
 * Holds a team's id, kind, short name, owner and members, which its manager edits directly; the
 * owner starts as the only member, and the display name is its only stored property.
 */
public final class Team {
    private final TeamManager manager;
    private final UUID id;
    private final boolean playerTeam;
    private final String shortName;
    private final Map<TeamProperty<?>, Object> properties;
    final Set<UUID> members = new LinkedHashSet<>();
    UUID owner;
    boolean valid = true;

    Team(TeamManager manager, UUID id, boolean playerTeam, String shortName, String displayName, UUID owner) {
        this.manager = manager;
        this.id = id;
        this.playerTeam = playerTeam;
        this.shortName = shortName;
        this.properties = Map.of(TeamProperties.DISPLAY_NAME, displayName);
        this.owner = owner;
        members.add(owner);
    }

    public UUID getId() {
        return id;
    }

    public boolean isPlayerTeam() {
        return playerTeam;
    }

    /** False once the party is deleted. */
    public boolean isValid() {
        return valid;
    }

    public String getShortName() {
        return shortName;
    }

    @SuppressWarnings("unchecked")
    public <T> T getProperty(TeamProperty<T> property) {
        return (T) properties.getOrDefault(property, property.defaultValue());
    }

    public UUID getOwner() {
        return owner;
    }

    public Set<UUID> getMembers() {
        return Set.copyOf(members);
    }

    public Collection<ServerPlayer> getOnlineMembers() {
        return members.stream().map(manager.server.getPlayerList()::getPlayer).filter(Objects::nonNull).toList();
    }
}
