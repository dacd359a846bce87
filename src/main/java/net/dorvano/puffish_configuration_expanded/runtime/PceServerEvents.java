/*
 * Ties the runtime's lifetime to server start and stop events and runs the login pass for each
 * server-side player who logs in.
 */
package net.dorvano.puffish_configuration_expanded.runtime;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@EventBusSubscriber(modid = "puffish_configuration_expanded")
public final class PceServerEvents {
	private PceServerEvents() {
	}

	@SubscribeEvent
	public static void onServerStarted(ServerStartedEvent event) {
		PceRuntime.start(event.getServer());
	}

	@SubscribeEvent
	public static void onServerStopping(ServerStoppingEvent event) {
		PceRuntime.stop();
	}

	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// Logins that arrive while no runtime exists are ignored rather than throwing.
			PceRuntime.ifAvailable(runtime -> runtime.playerLoggedIn(player));
		}
	}
}
