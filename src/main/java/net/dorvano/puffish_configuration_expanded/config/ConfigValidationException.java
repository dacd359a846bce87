package net.dorvano.puffish_configuration_expanded.config;

/**
 * A configuration that cannot be loaded or does not pass a check. Unchecked, so loaders and
 * validators can throw it from lambdas; the message is what users are shown.
 */
public final class ConfigValidationException extends RuntimeException {
    public ConfigValidationException(String message) {
        super(message);
    }

    public ConfigValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
