/*
 * Describes one bet: the chosen numbers, kept both as lists and as BitwiseNumber pairs, plus the
 * bet method, the combination count, the unit stake and the run of draws it covers. For SINGLE and
 * MULTIPLE bets the selected numbers live in the banker fields and the leg fields stay empty, so
 * the public getters check mBetMethod before handing out either side. A bet is built from stored
 * strings, from a fresh selection or from a FavouriteNumber, and it travels as a Parcelable whose
 * write order and read order must match field for field. Per-draw prize records are added after
 * creation and fold into the won and all-collected flags.
 */
package com.cymevo.marksix.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.cymevo.marksix.AppData;
import com.cymevo.marksix.R;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Bet implements Parcelable {

	/**
	 * Method codes are distinct powers of two, but this class only ever compares them for
	 * equality.
	 */
	public static final int SINGLE = 1;
	public static final int MULTIPLE = 2;
	public static final int BANKER_LEG = 4;

	private int mId = -1;
	/**
	 * For SINGLE and MULTIPLE bets this holds the selected numbers; for BANKER_LEG it holds the
	 * bankers.
	 */
	private List<Integer> mBanker;
	private BitwiseNumber mBankerBitwise;
	private List<Integer> mLeg;
	private BitwiseNumber mLegBitwise;
	private long mNumComb;
	private int mBetMethod;
	private int mUnitBet;
	/**
	 * Stays -1, along with both draw ids, unless the stored-data constructor, the Parcel or
	 * setAvailableDraw sets it; getBetAmount multiplies by it.
	 */
	private int mNumDraw = -1;
	private int mFromDrawId = -1;
	private String mFromDrawAlias = null;
	private int mToDrawId = -1;
	private int mUpdateTime;
	private int mCreatedTime;
	private String mTitle;
	
	private int mNumDrawChecked = 0;
	/**
	 * Per-draw prize records keyed by draw id; the map is created on the first
	 * addBetPrizeCollected and is not parcelled.
	 */
	private SparseArray<BetPrizeCollected> mBetPrizeCollected;
	private boolean mIsWinningBet = false;
	/**
	 * Starts true and changes only through addBetPrizeCollected, setBetWon or
	 * setAllDrawsPrizeCollected.
	 */
	private boolean mBetPrizeAllCollected = true;

	public Bet (int id, String banker, int bankerUpperBit, int bankerLowerBit, 
			String leg, int legUpperBit, int legLowerBit, long numComb, int betMethod, int unitBet, 
			int numDraw, int fromDrawId, String fromDrawAlias, int toDrawId, int updateTime, int createdTime) {
		mId = id;
		
		mBanker = new ArrayList<Integer> ();
		mLeg = new ArrayList<Integer> ();
		
		// Stored lists look like "{3}{15}{27}": dropping "{" gives "3}15}27}", and splitting on
		// "}" yields 3, 15 and 27 because split drops trailing empty pieces. The empty check skips
		// any other empty piece. A null string throws, and a non-numeric piece throws
		// NumberFormatException.
		if (!banker.equals("")) {
			String tmp[] = banker.replace("{", "").split("\\}");		
			for (int i=0; i<tmp.length; i++) {
				if (!tmp[i].equals("")) mBanker.add(Integer.valueOf(tmp[i]));
			}
		}

		// Leg numbers use the same format as the bankers.
		if (!leg.equals("")) {
			String tmp[] = leg.replace("{", "").split("\\}");		
			for (int i=0; i<tmp.length; i++) {
				if (!tmp[i].equals("")) mLeg.add(Integer.valueOf(tmp[i]));
			}			
		}

		mBankerBitwise = new BitwiseNumber(bankerUpperBit, bankerLowerBit);
		mLegBitwise = new BitwiseNumber(legUpperBit, legLowerBit);
		mNumComb = numComb;
		mBetMethod = betMethod;
		mUnitBet = unitBet;
		mNumDraw = numDraw;
		mFromDrawId = fromDrawId;
		mFromDrawAlias = fromDrawAlias;
		mToDrawId = toDrawId;
		mUpdateTime = updateTime;
		mCreatedTime = createdTime;
	}

	public Bet (List<Integer> banker, BitwiseNumber bankerBitwise, List<Integer> leg, 
			BitwiseNumber legBitwise, long numComb, int betMethod, int unitBet) {
		mBanker = banker;
		mBankerBitwise = bankerBitwise;
		mLeg = leg;
		mLegBitwise = legBitwise;
		mNumComb = numComb;
		mBetMethod = betMethod;
		mUnitBet = unitBet;
		// Times are whole seconds since the epoch, narrowed to int; the draw fields keep their -1
		// defaults here.
		mUpdateTime = (int)(System.currentTimeMillis() / 1000);
		mCreatedTime = mUpdateTime;
	}

	public Bet (List<Integer> selected, BitwiseNumber selectedBitwise, long numComb, int betMethod, int unitBet) {
		// A single or multiple selection goes into the banker slots, with an empty leg list and a
		// default BitwiseNumber.
		mBanker = selected;
		mBankerBitwise = selectedBitwise;
		mLeg = new ArrayList<Integer> ();
		mLegBitwise = new BitwiseNumber();
		mNumComb = numComb;
		mBetMethod = betMethod;
		mUnitBet = unitBet;
		mUpdateTime = (int)(System.currentTimeMillis() / 1000);
		mCreatedTime = mUpdateTime;
	}

	public Bet (FavouriteNumber favouriteNumber) {
		// A banker-leg favourite keeps both sides, while any other favourite puts its selection in
		// the banker list; both bitwise pairs come from the favourite's param getters.
		if (favouriteNumber.getBetMethod() == Bet.BANKER_LEG) {
			mBanker = favouriteNumber.getBanker();
			mLeg = favouriteNumber.getLeg();
		} else {
			mBanker = favouriteNumber.getSelected();
			mLeg = new ArrayList<Integer> ();
		}
		mBankerBitwise = favouriteNumber.getParamBankerBitwiseNumber();
		mLegBitwise = favouriteNumber.getParamLegBitwiseNumber();
		mNumComb = favouriteNumber.getNumComb();
		mBetMethod = favouriteNumber.getBetMethod();
		// A bet made from a favourite starts at a unit bet of 10.
		mUnitBet = 10;
		mUpdateTime = (int)(System.currentTimeMillis() / 1000);
		mCreatedTime = mUpdateTime;	
	}
	
    // Parcelling part
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	// Writes the fields in the exact order the Parcel constructor reads them, so reordering
    	// either side shifts every later value. Both lists must be Serializable or the cast
    	// throws, and mBankerBitwise must not be null.
    	out.writeInt(mId);
    	out.writeSerializable((Serializable)mBanker);
    	out.writeInt(mBankerBitwise.upperBit);
    	out.writeInt(mBankerBitwise.lowerBit);
    	out.writeSerializable((Serializable)mLeg);
    	// A missing leg pair is written as 0, 0, so it is read back as a BitwiseNumber holding 0
    	// and 0 rather than as null.
    	if (mLegBitwise != null) {
	    	out.writeInt(mLegBitwise.upperBit);
	    	out.writeInt(mLegBitwise.lowerBit);
    	} else {
    		out.writeInt(0);
    		out.writeInt(0);
    	}
   		out.writeInt(mBetMethod);
   		out.writeLong(mNumComb);
    	out.writeInt(mUnitBet);
    	out.writeInt(mNumDraw);
    	out.writeInt(mFromDrawId);
    	out.writeString(mFromDrawAlias);
    	out.writeInt(mToDrawId);
       	out.writeInt(mUpdateTime);
       	out.writeInt(mCreatedTime);
      	// The prize map and the cached title are not written, so an unparcelled bet reports no
      	// draws won and builds its title again.
      	out.writeInt(mNumDrawChecked);
      	out.writeInt(mIsWinningBet ? 1 : 0);
       	out.writeInt(mBetPrizeAllCollected ? 1 : 0);
    } 

    public static final Parcelable.Creator<Bet> CREATOR
            = new Parcelable.Creator<Bet>() {
        public Bet createFromParcel(Parcel in) {
            return new Bet(in);
        }

        public Bet[] newArray(int size) {
            return new Bet[size];
        }
    };
    
    // rebuilds a bet from a Parcel in the order written by writeToParcel
    @SuppressWarnings("unchecked")
	public Bet(Parcel in) {
    	mId = in.readInt();
    	mBanker = (List<Integer>) in.readSerializable();
    	mBankerBitwise = new BitwiseNumber();
    	mBankerBitwise.upperBit = in.readInt();
    	mBankerBitwise.lowerBit = in.readInt();
    	mLeg = (List<Integer>) in.readSerializable();
    	mLegBitwise = new BitwiseNumber();
    	mLegBitwise.upperBit = in.readInt();
    	mLegBitwise.lowerBit = in.readInt();
    	mBetMethod = in.readInt();
    	mNumComb = in.readLong();
    	mUnitBet = in.readInt();
    	mNumDraw = in.readInt();
    	mFromDrawId = in.readInt();
    	mFromDrawAlias = in.readString();
    	mToDrawId = in.readInt();
       	mUpdateTime = in.readInt();
       	mCreatedTime = in.readInt();
       	mNumDrawChecked = in.readInt();
       	// Any positive int reads as true, which matches the 1 or 0 written above.
       	mIsWinningBet = (in.readInt() > 0);
       	mBetPrizeAllCollected = (in.readInt() > 0);
    } 
    
	public int getId() {
		return mId;
	}

	public void setUnitBet (int unitBet) {
		mUnitBet = unitBet;
	}
	
	public int getUnitBet() {
		return mUnitBet;
	}
	
	public String getUnitBetString (Context context) {
		return String.format(context.getResources().getString(R.string.unit_bet_value), mUnitBet);
	}
	
	public int getBetMethod() {
		return mBetMethod;
	}

	public String getBetMethodString(Context context) {
		return context.getResources().getString(getBetMethodResId());
	}
	
	public int getBetMethodResId() {
		int resId = -1;
		switch (mBetMethod) {
		case Bet.SINGLE:
			resId = R.string.single;
			break;
		case Bet.MULTIPLE:
			resId = R.string.multiple;
			break;
		case Bet.BANKER_LEG:
			resId = R.string.banker;
			break;
		}
		return resId;
	}
	
	public long getNumComb() {
		return mNumComb;
	}

	public long getBetAmount() {
		// The int unit bet is widened to long by the long combination count; for example, unit 10,
		// 7 combinations and 3 draws give 210.
		return mUnitBet * mNumComb * mNumDraw;
	}

	public String getBetAmountString() {
		// Locale.ENGLISH groups thousands with commas, so 12345 becomes "$12,345".
		return "$" + NumberFormat.getNumberInstance(Locale.ENGLISH).format(getBetAmount());
	}
	
	public BitwiseNumber getSelectedBitwiseNumber() {
		// Returns null when the method does not match, as the other side getters do; the Param
		// getters return the field whatever the method.
		return (mBetMethod == Bet.SINGLE || mBetMethod == Bet.MULTIPLE ? mBankerBitwise : null);
	}

	public BitwiseNumber getBankerBitwiseNumber() {
		return (mBetMethod == Bet.BANKER_LEG ? mBankerBitwise : null);
	}
	
	public BitwiseNumber getLegBitwiseNumber() {
		return (mBetMethod == Bet.BANKER_LEG ? mLegBitwise : null);
	}

	public BitwiseNumber getParamBankerBitwiseNumber() {
		return mBankerBitwise;
	}
	
	public BitwiseNumber getParamLegBitwiseNumber() {
		return mLegBitwise;
	}
	
	public List<Integer> getSelected() {
		return (mBetMethod == Bet.SINGLE || mBetMethod == Bet.MULTIPLE ? mBanker : null);
	}
	
	public List<Integer> getBanker() {
		return (mBetMethod == Bet.BANKER_LEG ? mBanker : null);
	}

	public String getBankerString() {
		// Builds the "{n}{n}" form that the stored-data constructor parses, so [3, 15] gives
		// "{3}{15}" and an empty list gives "".
		String str = "";
		for (int i=0; i<mBanker.size(); i++) {
			str += "{" + String.valueOf(mBanker.get(i)) + "}";
		}
		return str;
	}
	
	public List<Integer> getLeg() {
		return (mBetMethod == Bet.BANKER_LEG ? mLeg : null);
	}
	
	public String getLegString() {
		String str = "";
		for (int i=0; i<mLeg.size(); i++) {
			str += "{" + String.valueOf(mLeg.get(i)) + "}";
		}
		return str;
	}
	
	public int getNumOfSelected() {
		return ((mBetMethod == Bet.SINGLE || mBetMethod == Bet.MULTIPLE) && mBanker != null ? mBanker.size() : 0);
	}

	public int getNumOfBanker() {
		return (mBetMethod == Bet.BANKER_LEG && mBanker != null ? mBanker.size() : 0);
	}
	
	public int getNumOfLeg() {
		return (mBetMethod == Bet.BANKER_LEG && mLeg != null ? mLeg.size() : 0);
	}
	
	public void setAvailableDraw (int fromDrawId, String fromDrawAlias, int numOfDraw) {
		mNumDraw = numOfDraw;
		mFromDrawId = fromDrawId; // assuming it's valid
		mFromDrawAlias = fromDrawAlias;
		// Assumes consecutive draw ids: starting at draw 100 over 3 draws ends at draw 102.
		mToDrawId = fromDrawId + numOfDraw - 1;
	}
	
	public int getNumOfDraws() {
		return mNumDraw;
	}

	public int getFromDrawId() {
		return mFromDrawId;
	}
	
	public String getFromDrawAlias() {
		return mFromDrawAlias;
	}

	public int getToDrawId() {
		return mToDrawId;
	}

	public int getUpdateTime() {
		return mUpdateTime;
	}
	
	public int getCreatedTime() {
		return mCreatedTime;
	}

	public String getTitle(Context context) {
		// The title is built once and cached, so later calls ignore changes to the draws, the
		// method or the context language.
		if (mTitle != null) return mTitle;
		// More than one draw uses the plural format with the count; otherwise the single-draw
		// format is used.
		if (mNumDraw > 1) {
			mTitle = String.format(context.getResources().getString(R.string.bet_item_draws), mFromDrawAlias, mNumDraw);
			mTitle += " - " + getBetMethodString(context);
		} else {
			mTitle = String.format(context.getResources().getString(R.string.bet_item_draw), mFromDrawAlias);
			mTitle += " - " + getBetMethodString(context);
		}
		return mTitle;
	}
	
	// draws from the next draw up to mToDrawId, never below 0
	public int getBetAvailableDrawsLeft() {
		// Example: with ending draw 102 and AppData's next draw at 101, 2 draws are left; once the
		// next draw passes 102, the result is clamped to 0.
		return (mToDrawId - AppData.mNextDrawId + 1 <= 0 ? 0 : mToDrawId - AppData.mNextDrawId + 1);
	}
	
	public String getBetAvailableDrawsLeftString(Context context) {
		String drawsLeftString;
		final int drawsLeft = getBetAvailableDrawsLeft();
		if (drawsLeft <= 0) {
			// With no draws left, the text depends on whether the bet covered one draw or several.
			drawsLeftString = context.getResources().getString(mNumDraw > 1 ? R.string.all_draws_drawn : R.string.draw_drawn);
		} else {
			drawsLeftString = String.format(context.getResources().getString(R.string.draws_left), drawsLeft);
			// Only formatted text that contains "draws" is changed; a translation without that
			// word is left as it is.
			if (drawsLeft == 1) drawsLeftString = drawsLeftString.replace("draws", "draw");  //singular
		}
		return drawsLeftString;
	}
	
	public int getNumOfDrawsChecked() {
		return mNumDrawChecked;
	}

	public void setNumOfDrawsChecked (int numOfDrawsChecked) {
		mNumDrawChecked = numOfDrawsChecked;
	}
	
	public int getNumOfDrawsWon() {
		// Counts draws that have a prize record, whether collected or not.
		return mBetPrizeCollected != null ? mBetPrizeCollected.size() : 0;
	}
	
	public boolean isAllDrawsPrizeCollected() {
		return mBetPrizeAllCollected;
	}
	
	public boolean isWinningBet() {
		return mIsWinningBet;
	}

	public void setBetWon(boolean isWon) {
		// Marking a bet won resets the all-collected flag to true, so records added later can
		// lower it; a bet marked not won reports not collected.
		mIsWinningBet = isWon;
		mBetPrizeAllCollected = isWon;
	}

	public void setAllDrawsPrizeCollected(boolean isCollected) {
		mBetPrizeAllCollected = isCollected;
	}
	
	public void addBetPrizeCollected(BetPrizeCollected betPrizeCollected) {
		if (mBetPrizeCollected == null) mBetPrizeCollected = new SparseArray<BetPrizeCollected>();
		// A repeated draw id replaces its record, but the flag is ANDed, so once any record was
		// uncollected it stays false until a setter resets it.
		mBetPrizeCollected.put(betPrizeCollected.getDrawId(), betPrizeCollected);
		mBetPrizeAllCollected = mBetPrizeAllCollected & betPrizeCollected.isPrizeCollected();
	}
	
	public boolean hasBetPrize(int drawId) {
		return mBetPrizeCollected != null && mBetPrizeCollected.get(drawId) != null;
	}
	
	public boolean isBetPrizeCollected(int drawId) {
		// Returns false when the draw has no record, as well as when its record is uncollected.
		return (mBetPrizeCollected != null && mBetPrizeCollected.get(drawId) != null && mBetPrizeCollected.get(drawId).isPrizeCollected());
	}

	/**
	 * Holds whether the prize for one draw has been collected; Bet keys these records by draw id.
	 */
	public static class BetPrizeCollected {
		private int mDrawId;
		private boolean mIsPrizeCollected;
		
		public BetPrizeCollected (int drawId, boolean isPrizeCollected) {
			this.mDrawId = drawId;
			this.mIsPrizeCollected = isPrizeCollected;
		}
		
		public int getDrawId() {
			return mDrawId;
		}
		
		public boolean isPrizeCollected() {
			return mIsPrizeCollected;
		}
	}
}
