/*
 * Cleans skill-tree id lists and picks which id a reward should use.
 */
package net.dorvano.puffish_configuration_expanded.integration.ftbquests;

import java.util.Collection;
import java.util.List;

final class SkillTreeIdSelector {
	private SkillTreeIdSelector() {
	}

	/**
	 * Keeps the configured id if it is listed, otherwise takes the first sorted id; with nothing
	 * listed, the configured id is returned unchanged, with null turned into "". For example, "x"
	 * against {b, a} gives "a".
	 */
	static String select(final String configured, final Collection<String> available) {
		final String current = configured == null ? "" : configured;
		final List<String> sorted = sorted(available);
		if (sorted.isEmpty()) {
			return current;
		}
		return sorted.contains(current) ? current : sorted.getFirst();
	}

	static List<String> sorted(final Collection<String> available) {
		if (available == null) {
			return List.of();
		}
		// Drops null and blank ids, removes duplicates and sorts in natural string order.
		return available.stream()
			.filter(value -> value != null && !value.isBlank())
			.distinct()
			.sorted()
			.toList();
	}
}
