// Stand-in for FTB Teams' TeamProperties: the team settings this project reads.
package dev.ftb.mods.ftbteams.api.property;

public final class TeamProperties {
    public static final TeamProperty<String> DISPLAY_NAME = new TeamProperty<>("display_name", "");

    private TeamProperties() {
    }
}
