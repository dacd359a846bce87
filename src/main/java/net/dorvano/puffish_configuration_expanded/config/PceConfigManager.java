/*
 * Owns the single process-wide configuration. It locates the TOML file in the NeoForge config
 * directory, writes the bundled default there if the file is absent, then parses, validates and
 * publishes it. initialize() should run first, because current() throws until a reload succeeds.
 * Reloads are synchronized with each other, while readers go through an AtomicReference, so a
 * reader sees either the old or the new configuration, never a half-loaded one.
 */
package net.dorvano.puffish_configuration_expanded.config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.dorvano.puffish_configuration_expanded.PuffishConfigurationExpanded;
import net.dorvano.puffish_configuration_expanded.core.ProgressionScope;

public final class PceConfigManager {
    private static final String FILE_NAME = "puffish_configuration_expanded.toml";
    private static final String DEFAULT_RESOURCE =
            "/puffish_configuration_expanded-default.toml";
    private static final PceConfigManager INSTANCE = new PceConfigManager();

    /**
     * Null until the first successful reload; a failed reload leaves the last good value in place.
     */
    private final AtomicReference<PceConfig> current = new AtomicReference<>();
    private final TomlConfigLoader loader = new TomlConfigLoader();

    private PceConfigManager() {}

    public static PceConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * An existing file is never overwritten. A missing bundled resource or an I/O error is
     * returned as a failure result instead of being thrown, and no load is attempted.
     */
    public synchronized ReloadResult initialize() {
        Path path = path();
        if (Files.notExists(path)) {
            try {
                Files.createDirectories(path.getParent());
                try (InputStream input = Objects.requireNonNull(
                        PceConfigManager.class.getResourceAsStream(DEFAULT_RESOURCE),
                        "missing default PCE configuration resource"
                )) {
                    Files.copy(input, path);
                }
            } catch (IOException | RuntimeException exception) {
                return ReloadResult.failure("Unable to create default configuration: " + exception.getMessage());
            }
        }
        return reload();
    }

    public synchronized ReloadResult reload() {
        return reload(candidate -> {});
    }

    /**
     * The validator runs after parsing and the environment check but before publishing, so it can
     * veto a candidate by throwing. A ConfigValidationException becomes a failure result, while
     * other exceptions propagate.
     */
    public synchronized ReloadResult reload(Consumer<PceConfig> validator) {
        try {
            PceConfig candidate = loader.load(path());
            validateEnvironment(candidate);
            validator.accept(candidate);
            current.set(candidate);
            if (candidate.debug()) {
                PuffishConfigurationExpanded.LOGGER.info("PCE configuration loaded");
            }
            return ReloadResult.success();
        } catch (ConfigValidationException exception) {
            PuffishConfigurationExpanded.LOGGER.error("PCE configuration reload failed", exception);
            return ReloadResult.failure(exception.getMessage());
        }
    }

    /**
     * With FTB Teams loaded, anything is allowed. Otherwise any team entry, or a TEAM scope in the
     * global table or in any global tree table, rejects the whole file.
     */
    private static void validateEnvironment(PceConfig candidate) {
        if (ModList.get().isLoaded("ftbteams")) {
            return;
        }
        boolean requestsTeams = !candidate.teams().isEmpty()
                || candidate.global().progressionScope() == ProgressionScope.TEAM
                || candidate.globalTrees().values().stream()
                .anyMatch(patch -> patch.progressionScope() == ProgressionScope.TEAM);
        if (requestsTeams) {
            throw new ConfigValidationException(
                    "FTB Teams is required by the configured team overrides or team progression scope"
            );
        }
    }

    public PceConfig current() {
        PceConfig value = current.get();
        if (value == null) {
            throw new IllegalStateException("PCE configuration has not been initialized");
        }
        return value;
    }

    /**
     * The resolver keeps the configuration that is current at the time of the call, so a later
     * reload does not change resolvers already handed out.
     */
    public ConfigResolver resolver() {
        return new ConfigResolver(current());
    }

    public Path path() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
    }

    public record ReloadResult(boolean successful, String message) {
        public static ReloadResult success() {
            return new ReloadResult(true, "Configuration reloaded successfully");
        }

        public static ReloadResult failure(String message) {
            return new ReloadResult(false, message);
        }
    }
}
