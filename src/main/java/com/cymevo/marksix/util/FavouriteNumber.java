/*
 * Holds one saved set of lottery numbers with its bet method, combination count and creation time.
 * It can be built from stored values, where the banker and leg lists arrive as strings such as
 * "{3}{17}". It can also be built from a Bet or from number lists; then the id stays -1 and the
 * creation time is the current time in seconds. For SINGLE and MULTIPLE bets the chosen numbers
 * sit in the banker fields and the leg is empty, and the getters return them either as selected or
 * as banker and leg, depending on the bet method. getBankerString and getLegString write the same
 * braced format that the first constructor reads.
 */
package com.cymevo.marksix.util;

import android.content.Context;

import com.cymevo.marksix.R;

import java.util.ArrayList;
import java.util.List;

public class FavouriteNumber {
    /**
     * The bet methods are distinct powers of two: 1, 2 and 4.
     */
    public static final int SINGLE =             1;
    public static final int MULTIPLE =           2;
    public static final int BANKER_LEG =         4;

    private List<Integer> mBanker, mLeg;
    private BitwiseNumber mBankerBitwise, mLegBitwise;
    private long mNumComb;
    private int mBetMethod;
    private int mCreatedTime;
    /**
     * Stays -1 unless the stored-values constructor sets it.
     */
    private int mId = -1;
    private boolean mIsLoading = false;

    /**
     * Parsing strips every "{" and splits on "}", so "{3}{17}" becomes "3" and "17". Empty pieces
     * are skipped, an empty string gives an empty list, and a non-numeric piece makes
     * Integer.valueOf throw NumberFormatException.
     */
    public FavouriteNumber(int id, String banker, int bankerUpperBit, int bankerLowerBit, String leg,
                           int legUpperBit, int legLowerBit, long numComb, int betMethod, int createdTime) {
        mId = id;

        mBanker = new ArrayList<>();
        mLeg = new ArrayList<>();

        if (!banker.equals("")) {
            String[] tmp = banker.replace("{","").split("\\}");
            for (int i = 0; i < tmp.length; i ++) {
                if (!tmp[i].equals("")) {
                    mBanker.add(Integer.valueOf(tmp[i]));
                }
            }
        }
        if (!leg.equals("")) {
            String[] tmp = leg.replace("{","").split("\\}");
            for (int i = 0; i < tmp.length; i ++) {
                if (!tmp[i].equals("")) {
                    mLeg.add(Integer.valueOf(tmp[i]));
                }
            }
        }

        // The bit values are used as given and are not checked against the parsed lists.
        mBankerBitwise = new BitwiseNumber(bankerUpperBit, bankerLowerBit);
        mLegBitwise = new BitwiseNumber(legUpperBit, legLowerBit);
        mNumComb = numComb;
        mBetMethod = betMethod;
        mCreatedTime = createdTime;
    }

    /**
     * For bets that are not BANKER_LEG, the selected numbers go into the banker slot, which is
     * where getSelected reads them.
     */
    public FavouriteNumber(Bet bet) {
        if (bet.getBetMethod() == BANKER_LEG) {
            mBanker = bet.getBanker();
            mLeg = bet.getLeg();
        } else {
            mBanker = bet.getSelected();
            mLeg = new ArrayList<>();
        }
        mBankerBitwise = bet.getParamBankerBitwiseNumber();
        mLegBitwise = bet.getParamLegBitwiseNumber();
        mBetMethod = bet.getBetMethod();
        mNumComb = bet.getNumComb();
        // Seconds since the epoch, cast to int.
        mCreatedTime = (int)(System.currentTimeMillis() / 1000);
    }

    public FavouriteNumber(List<Integer> selected, BitwiseNumber selectedBitwise, long numComb, int betMethod) {
        // Keeps the caller's list itself, so later changes to that list show up here.
        mBanker = selected;
        mBankerBitwise = selectedBitwise;
        mLeg = new ArrayList<>();
        mLegBitwise = new BitwiseNumber();
        mNumComb = numComb;
        mBetMethod = betMethod;
        mCreatedTime = (int)(System.currentTimeMillis() / 1000);
    }

    public FavouriteNumber(List<Integer> banker, BitwiseNumber bankerBitwise, List<Integer> leg, BitwiseNumber legBitwise, long numComb, int betMethod) {
        mBanker = banker;
        mBankerBitwise = bankerBitwise;
        mLeg = leg;
        mLegBitwise = legBitwise;
        mNumComb = numComb;
        mBetMethod = betMethod;
        mCreatedTime = (int)(System.currentTimeMillis() / 1000);
    }

    public int getId() {
        return mId;
    }

    public int getBetMethod() {
        return mBetMethod;
    }

    /**
     * For an unknown method getBetMethodResId returns -1, and Resources.getString then throws
     * Resources.NotFoundException.
     */
    public String getBetMethodString(Context context) {
        return context.getResources().getString(getBetMethodResId());
    }

    public int getBetMethodResId() {
        int betTypeResId = -1;
        switch (mBetMethod) {
            case SINGLE:
                betTypeResId = R.string.single;
                break;
            case MULTIPLE:
                betTypeResId = R.string.multiple;
                break;
            case BANKER_LEG:
                betTypeResId = R.string.banker;
                break;
            default:
                break;
        }
        return betTypeResId;
    }

    public long getNumComb() {
        return mNumComb;
    }

    /**
     * SINGLE and MULTIPLE expose the banker fields as selected, while BANKER_LEG exposes them as
     * banker and leg; the role that does not apply returns null.
     */
    public BitwiseNumber getSelectedBitwiseNumber() {
        return ((mBetMethod == SINGLE) || (mBetMethod == MULTIPLE)) ? mBankerBitwise : null;
    }

    public BitwiseNumber getBankerBitwiseNumber() {
        return (mBetMethod == BANKER_LEG) ? mBankerBitwise : null;
    }

    public BitwiseNumber getLegBitwiseNumber() {
        return (mBetMethod == BANKER_LEG) ? mLegBitwise : null;
    }

    /**
     * The Param getters return the stored values whatever the bet method.
     */
    public BitwiseNumber getParamBankerBitwiseNumber() {
        return mBankerBitwise;
    }

    public BitwiseNumber getParamLegBitwiseNumber() {
        return mLegBitwise;
    }

    public List<Integer> getSelected() {
        return ((mBetMethod == SINGLE) || (mBetMethod == MULTIPLE)) ? mBanker : null;
    }

    public List<Integer> getBanker() {
        return (mBetMethod == BANKER_LEG) ? mBanker : null;
    }

    /**
     * For example, [3, 17] gives "{3}{17}", and an empty list gives "".
     */
    public String getBankerString() {
        String str = "";
        for (int i = 0; i < mBanker.size(); i ++) {
            str += "{" + String.valueOf(mBanker.get(i)) + "}";
        }
        return str;
    }

    public List<Integer> getLeg() {
        return (mBetMethod == BANKER_LEG) ? mLeg : null;
    }

    public String getLegString() {
        String str = "";
        for (int i = 0; i < mLeg.size(); i ++) {
            str += "{" + String.valueOf(mLeg.get(i)) + "}";
        }
        return str;
    }

    /**
     * The counts follow the same method check, so a role that does not apply counts as 0 rather
     * than null.
     */
    public int getNumOfSelected() {
        return (((mBetMethod == SINGLE) || (mBetMethod == MULTIPLE)) && (mBanker != null)) ? mBanker.size() : 0;
    }

    public int getNumOfBanker() {
        return ((mBetMethod == BANKER_LEG) && (mBanker != null)) ? mBanker.size() : 0;
    }

    public int getNumOfLeg() {
        return ((mBetMethod == BANKER_LEG) && (mLeg != null)) ? mLeg.size() : 0;
    }

    public int getCreatedTime() {
        return mCreatedTime;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public void setLoading(boolean isLoading) {
        mIsLoading = isLoading;
    }

    /**
     * Only the bet method and the two bitwise values are compared; the id, creation time,
     * combination count and the lists themselves are not.
     */
    @Override
    public boolean equals(Object another) {
        FavouriteNumber anotherNumber = (FavouriteNumber)another;
        return ((mBetMethod == anotherNumber.getBetMethod()) &&
                mBankerBitwise.equals(anotherNumber.getParamBankerBitwiseNumber()) &&
                mLegBitwise.equals(anotherNumber.getParamLegBitwiseNumber()));
    }
}
