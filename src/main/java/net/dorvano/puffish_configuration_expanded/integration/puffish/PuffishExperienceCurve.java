/*
 * Adapts a skills-mod Experience to the ExperienceCurve interface, mapping a total experience to a
 * level by searching the mod's cumulative requirement for each level, which is clamped at zero.
 */
package net.dorvano.puffish_configuration_expanded.integration.puffish;

import java.util.Objects;

import net.puffish.skillsmod.api.Experience;
import net.dorvano.puffish_configuration_expanded.core.ExperienceCurve;

public final class PuffishExperienceCurve implements ExperienceCurve {
	private final Experience experience;

	public PuffishExperienceCurve(Experience experience) {
		this.experience = Objects.requireNonNull(experience, "experience");
	}

	@Override
	public int levelAt(int totalExperience) {
		// Doubles upper until its requirement exceeds the total or upper reaches the 1,000,000
		// cap, then bisects. With required totals 10, 30, 60 and 100 for levels 1 to 4 and a total
		// of 50, doubling stops at upper 4, then middle 3 costs 60, so the result is 2.
		int lower = 0;
		int upper = 1;
		while (upper < 1_000_000 && requiredTotal(upper) <= totalExperience) {
			lower = upper;
			upper = Math.min(1_000_000, upper * 2);
		}
		while (lower + 1 < upper) {
			int middle = lower + (upper - lower) / 2;
			if (requiredTotal(middle) <= totalExperience) {
				lower = middle;
			} else {
				upper = middle;
			}
		}
		return lower;
	}

	@Override
	public int totalExperienceForLevel(int level) {
		return requiredTotal(level);
	}

	private int requiredTotal(int level) {
		return Math.max(0, experience.getRequiredTotal(level));
	}
}
