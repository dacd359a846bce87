// Stand-in for FTB Teams' TeamEvent: an event about a team, and the listener lists of each kind.
package dev.ftb.mods.ftbteams.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import dev.ftb.mods.ftbteams.api.Team;

/**
 * Holds the event's team; static lists per event kind call their listeners in registration order,
 * stopping at one that throws.
 */
public class TeamEvent {
    public static final Listeners<TeamCreatedEvent> CREATED = new Listeners<>();
    public static final Listeners<PlayerJoinedPartyTeamEvent> PLAYER_JOINED_PARTY = new Listeners<>();
    public static final Listeners<PlayerLeftPartyTeamEvent> PLAYER_LEFT_PARTY = new Listeners<>();
    public static final Listeners<TeamEvent> DELETED = new Listeners<>();

    private final Team team;

    public TeamEvent(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }

    public static final class Listeners<E> {
        private final List<Consumer<E>> listeners = new CopyOnWriteArrayList<>();

        public void register(Consumer<E> listener) {
            listeners.add(listener);
        }

        public void post(E event) {
            listeners.forEach(listener -> listener.accept(event));
        }
    }
}
