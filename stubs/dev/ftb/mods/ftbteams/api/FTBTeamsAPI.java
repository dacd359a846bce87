// Stand-in for FTB Teams' API entry point: the team manager of the running server.
package dev.ftb.mods.ftbteams.api;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class FTBTeamsAPI {
    private static final API API = new API();

    private FTBTeamsAPI() {
    }

    public static API api() {
        return API;
    }

    public static final class API {
        private TeamManager manager;

        private API() {
        }

        /** FTB Teams loads its manager with each server; teams are not kept across servers here. */
        public boolean isManagerLoaded() {
            return ServerLifecycleHooks.getCurrentServer() != null;
        }

        public TeamManager getManager() {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) {
                throw new IllegalStateException("No server is running");
            }
            if (manager == null || manager.server != server) {
                manager = new TeamManager(server);
            }
            return manager;
        }
    }
}
