/*
 * Counts the six-number combinations a bet covers and, for a given draw outcome, how many of them
 * fall into each of seven prize tiers. Every count comes from the private nCr, which gives 0 for
 * impossible choices, so unreachable tiers simply count as zero. The two distribution methods
 * return null for outcomes they reject; otherwise they return a DrawPrizeWinningUnit running from
 * tier 1 (six regular matches) down to tier 7 (three regular matches).
 */
package com.cymevo.marksix.util;

class Calculator {
    //Calculate nCr
    private static long nCr(int n, int r) {
        long val;
        // Negative arguments, or r above n, give 0; r of 0 gives 1 because both loops are skipped.
        if (r > n || r < 0 || n < 0) {
            val = 0;
        }
        else {
            // Symmetry C(n, r) = C(n, n − r) keeps the loops short, e.g. nCr(49, 43) becomes
            // nCr(49, 6).
            if (n - r < r) {
                val = nCr(n, n-r);
            }
            else {
                val = 1;
                // All r factors are multiplied into the long first, then divided by 1..r in turn.
                // Every step is exact because k! divides the product, e.g. nCr(7, 3): 7·6·5 = 210,
                // then 210, 105, 35.
                for (int i=0; i<r; i++) {
                    val = val * (n - i);
                }
                for (int i=1; i<=r; i++) {
                    val = val / i;
                }
            }
        }
        return val;
    }
    //Calculate the number of combinations for a single or multiple bet
    public static long getSingleOrMultipleNumCombination(int numSelection) {
        // One ticket per six-number subset of the selection: 6 selections give 1, 7 give 7, 10
        // give 210, and fewer than 6 give 0.
        return nCr(numSelection, 6);
    }
    //Calculate the number of combinations for a banker bet
    public static long getBankerLegNumCombination(int numBanker, int numLeg) {
        long val;
        // Every ticket holds all bankers plus 6 − numBanker legs, e.g. 2 bankers and 6 legs give
        // C(6, 4) = 15; six or more bankers, or too few numbers in all, give 0.
        if (numBanker >= 6 || numBanker + numLeg < 6) {
            val = 0;
        }
        else {
            val = nCr(numLeg, 6 - numBanker);
        }
        return val;
    }
    //Calculate the number of winning units for each prize level in a result for a single or multiple bet.
    static DrawPrizeWinningUnit getSingleOrMultiplePrizeDistribution(int numSelection, int numMatched, boolean specialNumberMatched) {
        DrawPrizeWinningUnit drawPrizeWinningUnit = null;
        // Any rejected outcome leaves the result null. This includes a special hit when no
        // selection is left outside the regular matches.
        if (numSelection < 6 || numMatched < 3 || numMatched > 6 || numMatched > numSelection || (specialNumberMatched && numMatched >= numSelection)) {
            //return something not meaningful.
        }
        else {
            // The special number, if hit, is excluded from the non-matching pool, so
            // totalNumNotMatched counts only selections that hit nothing.
            int totalNumMatched = numMatched + (specialNumberMatched ? 1 : 0);
            int totalNumNotMatched = numSelection - totalNumMatched;
            // Each tier is the ways to take its regular matches from numMatched times the ways to
            // fill the rest from non-matching selections. Tiers 2, 4 and 6 use the special number
            // as the sixth number and are 0 without it. E.g. 8 selections with 4 matched plus
            // special leave 3 non-matching, giving tiers 4 to 7 = 3, 3, 12, 4.
            drawPrizeWinningUnit = specialNumberMatched ? new DrawPrizeWinningUnit(
                    (int) (nCr(totalNumNotMatched, 0) * nCr(numMatched, 6)),
                    (int) (nCr(totalNumNotMatched, 0) * nCr(numMatched, 5)),
                    (int) (nCr(totalNumNotMatched, 1) * nCr(numMatched, 5)),
                    (int) (nCr(totalNumNotMatched, 1) * nCr(numMatched, 4)),
                    (int) (nCr(totalNumNotMatched, 2) * nCr(numMatched, 4)),
                    (int) (nCr(totalNumNotMatched, 2) * nCr(numMatched, 3)),
                            (int) (nCr(totalNumNotMatched, 3) * nCr(numMatched, 3)))
                    :
                    new DrawPrizeWinningUnit(
                            (int) (nCr(totalNumNotMatched, 0) * nCr(numMatched, 6)),
                            0,
                            (int) (nCr(totalNumNotMatched, 1) * nCr(numMatched, 5)),
                            0,
                            (int) (nCr(totalNumNotMatched, 2) * nCr(numMatched, 4)),
                            0,
                            (int) (nCr(totalNumNotMatched, 3) * nCr(numMatched, 3)));
        }
        return drawPrizeWinningUnit;
    }
    //Calculate the number of winning units for each prize level in a result for a banker bet.
    public static DrawPrizeWinningUnit getBankerLegPrizeDistribution(int numBanker, int numLeg,
                                      int numMatchedInBanker, boolean specialNumberMatchedInBanker,
                                      int numMatchedInLeg, boolean specialNumberMatchedInLeg) {
        DrawPrizeWinningUnit drawPrizeWinningUnit;
        // The special number may hit a banker or a leg but not both; any impossible count, or too
        // many or too few numbers for one ticket, returns null.
        if ((specialNumberMatchedInBanker && specialNumberMatchedInLeg) ||
                numBanker >= 6 ||
                numBanker + numLeg < 6 ||
                numMatchedInBanker + numMatchedInLeg < 3 ||
                numMatchedInBanker + numMatchedInLeg > 6 ||
                numMatchedInBanker > numBanker ||
                (specialNumberMatchedInBanker && numMatchedInBanker >= numBanker) ||
                numMatchedInLeg > numLeg ||
                (specialNumberMatchedInLeg && numMatchedInLeg >= numLeg)) {
            //return something not meaningful.
            drawPrizeWinningUnit = null;
        }
        else {
            int numLegNeededInOneBet = 6 - numBanker;
            // A special leg is taken out of the non-matching legs. Tiers 2, 4 and 6 put it in the
            // ticket as one extra leg, so their non-matching term takes one place fewer; with no
            // special hit at all those tiers are 0.
            int totalNumMatchedInLeg = numMatchedInLeg + (specialNumberMatchedInLeg ? 1 : 0);
            int totalNumNotMatchedInLeg = numLeg - totalNumMatchedInLeg;
            // A special banker sits in every ticket, so only tiers 2, 4 and 6 occur. E.g. 2
            // bankers (1 matched plus special) and 5 legs (3 matched) need 4 legs: tier 4 = C(3,
            // 3)·C(2, 1) = 2 and tier 6 = C(3, 2)·C(2, 2) = 3.
            drawPrizeWinningUnit = (specialNumberMatchedInBanker) ? new DrawPrizeWinningUnit(0,
                    (int) (nCr(numMatchedInLeg, 5 - numMatchedInBanker) * nCr(totalNumNotMatchedInLeg, numLegNeededInOneBet - (5 - numMatchedInBanker))),
                    0,
                    (int) (nCr(numMatchedInLeg, 4 - numMatchedInBanker) * nCr(totalNumNotMatchedInLeg, numLegNeededInOneBet - (4 - numMatchedInBanker))),
                    0,
                    (int) (nCr(numMatchedInLeg, 3 - numMatchedInBanker) * nCr(totalNumNotMatchedInLeg, numLegNeededInOneBet - (3 - numMatchedInBanker))),
                    0) :
                    (specialNumberMatchedInLeg ?
                            new DrawPrizeWinningUnit(
                                    (int) (nCr(numMatchedInLeg, 6 - numMatchedInBanker) * nCr(totalNumNotMatchedInLeg, numLegNeededInOneBet - (6 - numMatchedInBanker))),
                                    (int) (nCr(numMatchedInLeg, 5 - numMatchedInBanker) * nCr(totalNumNotMatchedInLeg, numLegNeededInOneBet - (5 - numMatchedInBanker) - 1)),
                                    (int) (nCr(numMatchedInLeg, 5 - numMatchedInBanker) * nCr(totalNumNotMatchedInLeg, numLegNeededInOneBet - (5 - numMatchedInBanker))),
                                    (int) (nCr(numMatchedInLeg, 4 - numMatchedInBanker) * nCr(totalNumNotMatchedInLeg, numLegNeededInOneBet - (4 - numMatchedInBanker) - 1)),
                                    (int) (nCr(numMatchedInLeg, 4 - numMatchedInBanker) * nCr(totalNumNotMatchedInLeg, numLegNeededInOneBet - (4 - numMatchedInBanker))),
                                    (int) (nCr(numMatchedInLeg, 3 - numMatchedInBanker) * nCr(totalNumNotMatchedInLeg, numLegNeededInOneBet - (3 - numMatchedInBanker) - 1)),
                                    (int) (nCr(numMatchedInLeg, 3 - numMatchedInBanker) * nCr(totalNumNotMatchedInLeg, numLegNeededInOneBet - (3 - numMatchedInBanker)))) :
                            new DrawPrizeWinningUnit(
                                    (int) (nCr(numMatchedInLeg, 6 - numMatchedInBanker) * nCr(totalNumNotMatchedInLeg, numLegNeededInOneBet - (6 - numMatchedInBanker))),
                                    0,
                                    (int) (nCr(numMatchedInLeg, 5 - numMatchedInBanker) * nCr(totalNumNotMatchedInLeg, numLegNeededInOneBet - (5 - numMatchedInBanker))),
                                    0,
                                    (int) (nCr(numMatchedInLeg, 4 - numMatchedInBanker) * nCr(totalNumNotMatchedInLeg, numLegNeededInOneBet - (4 - numMatchedInBanker))),
                                    0,
                                    (int) (nCr(numMatchedInLeg, 3 - numMatchedInBanker) * nCr(totalNumNotMatchedInLeg, numLegNeededInOneBet - (3 - numMatchedInBanker)))));
        }
        return drawPrizeWinningUnit;
    }
}
