package tau.tac.adx.report.adn;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the game's own class: the user attributes, in three groups of two (gender, age,
 * income), and the sizes of the segments they make in a population of 10000 users.
 */
public enum MarketSegment {
    MALE, FEMALE, YOUNG, OLD, LOW_INCOME, HIGH_INCOME;

    /**
     * Users of each full combination, gender first, then age, then income: MALE YOUNG LOW_INCOME,
     * MALE YOUNG HIGH_INCOME, MALE OLD LOW_INCOME, ..., FEMALE OLD HIGH_INCOME.
     */
    private static final int[] COMBINATION_SIZES = {1836, 517, 1795, 808, 1980, 256, 2401, 407};

    /**
     * Returns the number of users who have every attribute in the segment.
     */
    public static Integer marketSegmentSize(Set<MarketSegment> segment) {
        int size = 0;
        for (int i = 0; i < COMBINATION_SIZES.length; i++) {
            Set<MarketSegment> combination = EnumSet.of(values()[i / 4], values()[2 + i / 2 % 2],
                    values()[4 + i % 2]);
            if (combination.containsAll(segment)) {
                size += COMBINATION_SIZES[i];
            }
        }
        return size;
    }

    /**
     * Returns the segments a campaign can target: every pair of attributes from two different
     * groups, and every full triple.
     */
    public static List<Set<MarketSegment>> marketSegments() {
        List<Set<MarketSegment>> segments = new ArrayList<Set<MarketSegment>>();
        for (MarketSegment first : values()) {
            for (MarketSegment second : values()) {
                if (first.group() < second.group()) {
                    segments.add(EnumSet.of(first, second));
                    for (MarketSegment third : values()) {
                        if (second.group() < third.group()) {
                            segments.add(EnumSet.of(first, second, third));
                        }
                    }
                }
            }
        }
        return segments;
    }

    private int group() {
        return ordinal() / 2;
    }
}
