/*
 * Mod entry point that wires startup: it adds the game test registration listener to the mod bus,
 * loads the configuration and aborts construction when that load fails, registers the FTB Quests
 * reward and task types and the FTB Teams events only when those mods are present, and subscribes
 * to Puffish skill unlock and lock events. Each of those skill events asks the runtime, if one is
 * available, to reconcile skill rules for the affected category.
 */
package net.dorvano.puffish_configuration_expanded;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.puffish.skillsmod.api.SkillsAPI;
import net.dorvano.puffish_configuration_expanded.config.PceConfigManager;
import net.dorvano.puffish_configuration_expanded.gametest.PceGameTestRegistration;
import net.dorvano.puffish_configuration_expanded.integration.ftbquests.PceRewardTypes;
import net.dorvano.puffish_configuration_expanded.integration.ftbquests.PceTaskTypes;
import net.dorvano.puffish_configuration_expanded.integration.ftbteams.FtbTeamsEvents;
import net.dorvano.puffish_configuration_expanded.integration.puffish.PuffishGateway;
import net.dorvano.puffish_configuration_expanded.runtime.PceRuntime;

import org.slf4j.Logger;

@Mod(PuffishConfigurationExpanded.MOD_ID)
public final class PuffishConfigurationExpanded {
    public static final String MOD_ID = "puffish_configuration_expanded";
    public static final Logger LOGGER = LogUtils.getLogger();

    public PuffishConfigurationExpanded(IEventBus modBus) {
        modBus.addListener(PceGameTestRegistration::register);
        var configurationLoad = PceConfigManager
                .getInstance().initialize();
        // A failed load throws with the load's own message, so the mod never continues without a
        // configuration.
        if (!configurationLoad.successful()) {
            throw new IllegalStateException(configurationLoad.message());
        }

        if (ModList.get().isLoaded("ftbquests")) {
            PceRewardTypes.register();
            PceTaskTypes.register();
        }
        if (ModList.get().isLoaded("ftbteams")) {
            FtbTeamsEvents.register();
        }

        // Unlock and lock share one handler body, so either kind of change triggers reconciliation
        // for the category's id string.
        SkillsAPI.registerSkillUnlockEvent((player, category, skill) -> {
            // Events raised while PuffishGateway reports a synchronization are ignored, so
            // reconciliation runs only for lock changes made outside it.
            if (!PuffishGateway.isSynchronizing()) {
                PceRuntime.ifAvailable(runtime -> runtime.reconcileSkillRules(player, category.toString()));
            }
        });
        SkillsAPI.registerSkillLockEvent((player, category, skill) -> {
            if (!PuffishGateway.isSynchronizing()) {
                PceRuntime.ifAvailable(runtime -> runtime.reconcileSkillRules(player, category.toString()));
            }
        });
    }
}
