/*
 * Hands the PceGameTests class to NeoForge's game-test registration event so its annotated tests
 * get registered.
 */
package net.dorvano.puffish_configuration_expanded.gametest;

import net.neoforged.neoforge.event.RegisterGameTestsEvent;

public final class PceGameTestRegistration {
	private PceGameTestRegistration() {
	}

	public static void register(final RegisterGameTestsEvent event) {
		event.register(PceGameTests.class);
	}
}
