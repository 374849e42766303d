/*
 * Holds how many winning units a bet has in each of seven prize tiers and turns them into totals
 * and display strings. Money amounts multiply each tier's count by a per-tier unit prize from
 * Draw.DrawPrize, then scale the sum by unitBet / 10.
 */
package com.cymevo.marksix.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class DrawPrizeWinningUnit {
    public DrawPrizeWinningUnit(int win1, int win2, int win3, int win4, int win5, int win6, int win7)
    {
        mWinningUnitForPrize1 = win1;
        mWinningUnitForPrize2 = win2;
        mWinningUnitForPrize3 = win3;
        mWinningUnitForPrize4 = win4;
        mWinningUnitForPrize5 = win5;
        mWinningUnitForPrize6 = win6;
        mWinningUnitForPrize7 = win7;
    }
    /**
     * Counts default to 0, but the only constructor sets all seven.
     */
    private int mWinningUnitForPrize1 = 0;
    private int mWinningUnitForPrize2 = 0;
    private int mWinningUnitForPrize3 = 0;
    private int mWinningUnitForPrize4 = 0;
    private int mWinningUnitForPrize5 = 0;
    private int mWinningUnitForPrize6 = 0;
    private int mWinningUnitForPrize7 = 0;
    /**
     * Tiers are numbered 1 to 7; any other number returns 0.
     */
    public int getWinningUnitForPrize(int prize) {
        int result = 0;
        switch (prize) {
            case 1:
                result = mWinningUnitForPrize1;
                break;
            case 2:
                result = mWinningUnitForPrize2;
                break;
            case 3:
                result = mWinningUnitForPrize3;
                break;
            case 4:
                result = mWinningUnitForPrize4;
                break;
            case 5:
                result = mWinningUnitForPrize5;
                break;
            case 6:
                result = mWinningUnitForPrize6;
                break;
            case 7:
                result = mWinningUnitForPrize7;
                break;
        }
        return result;
    }
    public String getWinningUnitStringForPrize(int prize, int unitBet) {
        // The integer product is divided by 10f, e.g. 12 units at unitBet 5 give 6.0, shown as
        // "6.0"; thousands are grouped, as in "1,234.5".
        double winningUnit = getWinningUnitForPrize(prize) * unitBet / 10f;
        return new DecimalFormat("#,##0.0").format(winningUnit);
    }
    public int getWinningUnitForPrize3OrAbove() {
        // Sum of the top three tiers only.
        return mWinningUnitForPrize1 + mWinningUnitForPrize2 + mWinningUnitForPrize3;
    }
    public int getTotalWinningUnit() {
        // Sum across all seven tiers; DrawListAdapter's filter keeps a draw only when this is
        // above 0.
        return mWinningUnitForPrize1 + mWinningUnitForPrize2 + mWinningUnitForPrize3 +
                mWinningUnitForPrize4 + mWinningUnitForPrize5 + mWinningUnitForPrize6 + mWinningUnitForPrize7;
    }
    public String getStandardPrizeString(Draw.DrawPrize drawPrize, int unitBet) {
        // Sums the standard unit prize times the units over tiers 1 to 7 in int arithmetic, then
        // applies unitBet / 10. E.g. a sum of 12800 with unitBet 10 gives "$12,800".
        int totalUnitPrize = 0;
        for(int i=1; i<=7; i++) {
            totalUnitPrize += drawPrize.getStandardUnitPrize(i) * getWinningUnitForPrize(i);
        }
        double standardTotalPrize = totalUnitPrize * unitBet / 10f;

        return "$" +  NumberFormat.getNumberInstance(Locale.ENGLISH).format(standardTotalPrize);
    }
    //Get the total prize accounting for the payable units of the draw.
    public String getPrizeString(Draw.DrawPrize drawPrize, int unitBet) {
        // Same steps as getStandardPrizeString, but each tier uses getUnitPrize instead.
        int totalUnitPrize = 0;
        for(int i=1; i<=7; i++) {
            totalUnitPrize += drawPrize.getUnitPrize(i) * getWinningUnitForPrize(i);
        }
        double totalPrize = totalUnitPrize * unitBet / 10f;

        return "$" +  NumberFormat.getNumberInstance(Locale.ENGLISH).format(totalPrize);
    }
    @Override
    public String toString() {
        // Lists only non-zero tiers, labelled 6, 5.5, 5, 4.5, 4, 3.5 and 3 from tier 1 down. E.g.
        // tier 5 = 3 and tier 7 = 4 give "[4 * 3, 3 * 4]"; all zeros give "[]".
        String prizeString = "";
        if (mWinningUnitForPrize1 > 0) {
            prizeString += "6 * " + String.valueOf(mWinningUnitForPrize1);
        }
        if (mWinningUnitForPrize2 > 0) {
            prizeString += ((prizeString.length() > 0) ? ", " : "") + "5.5 * " + String.valueOf(mWinningUnitForPrize2);
        }
        if (mWinningUnitForPrize3 > 0) {
            prizeString += ((prizeString.length() > 0) ? ", " : "") + "5 * " + String.valueOf(mWinningUnitForPrize3);
        }
        if (mWinningUnitForPrize4 > 0) {
            prizeString += ((prizeString.length() > 0) ? ", " : "") + "4.5 * " + String.valueOf(mWinningUnitForPrize4);
        }
        if (mWinningUnitForPrize5 > 0) {
            prizeString += ((prizeString.length() > 0) ? ", " : "") + "4 * " + String.valueOf(mWinningUnitForPrize5);
        }
        if (mWinningUnitForPrize6 > 0) {
            prizeString += ((prizeString.length() > 0) ? ", " : "") + "3.5 * " + String.valueOf(mWinningUnitForPrize6);
        }
        if (mWinningUnitForPrize7 > 0) {
            prizeString += ((prizeString.length() > 0) ? ", " : "") + "3 * " + String.valueOf(mWinningUnitForPrize7);
        }
        prizeString = "[" + prizeString + "]";
        return prizeString;
    }
}
