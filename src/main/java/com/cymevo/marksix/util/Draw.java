/*
 * Holds one draw's data (number, date, stop-selling time, estimated first prize, snowball names,
 * and optionally its result and prize table) and renders it as a list row. A Bet can be attached
 * with setBet. analyzeBet then checks the bet's number sets against the result's six-number
 * bitwise set and special number, and caches the breakdown returned by Calculator. getView runs
 * that analysis lazily for BET_RESULT rows. getView inflates draw_listitem once per recycled view,
 * keeps its children in a ViewHolder, and uses the row type to decide which sections appear:
 * result balls whenever a result exists, the draw prize table only for LAST_DRAW_ITEM, and the bet
 * prize table only for BET_RESULT. The nested DrawResult parses the drawn numbers from a braced
 * string, and DrawPrize answers per-tier unit prizes and winning-unit counts.
 */
package com.cymevo.marksix.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.cymevo.marksix.AppData;
import com.cymevo.marksix.R;
import com.cymevo.marksix.UserPreference;
import com.cymevo.marksix.util.DrawListAdapter.RowType;
import com.cymevo.marksix.widget.HexaTextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Draw implements DrawListItem {

    private int mId;
    private String mAlias = "";
    private int mDrawNo;
	private int mYear;
    private int mMonth;
    private int mDay;
    private int mDayOfWeek;
    private int mDate;
    private String mSnowballAbbr = "";
    private String mSnowballNameZh = "";
    private String mSnowballNameEn = "";
    private String mSnowballNameCn = "";
    /**
     * Minutes after midnight, as getStopSellingTimeString splits it with /60 and %60.
     */
    private int mStopSellingTime;
    private int mEstimatedPrize1;
    private int mUpdateTime;
    private String mMD5 = "";

    private DrawResult mResult = null;
    private DrawPrize mPrize = null;
    private Bet mBet = null;
    /**
     * Set by analyzeBet even when no winning unit is produced, so isBetAnalyzed stops getView from
     * re-running the analysis on every bind; setBet and clearBet reset it.
     */
    private boolean mBetAnalyzed = false;
    /**
     * Cached result of analyzeBet; stays null when there is no bet, no result, or a bet method
     * that analyzeBet does not handle.
     */
    private DrawPrizeWinningUnit mDrawPrizeWinningUnit = null;

    /**
     * Selects the layout variant in getView and, through its ordinal, the view type; both
     * constructors start it at DRAW_ITEM.
     */
    protected RowType mRowType;

    /**
     * Creates a draw with no result or prize, so getView hides the result balls and a
     * LAST_DRAW_ITEM row shows its prize figures as to be released. String arguments are stored as
     * given, replacing the empty defaults, so a null stays null.
     */
    public Draw(int id,
                String alias,
                int drawNo,
                int year,
                int month,
                int day,
                int dayOfWeek,
                int date,
                String snowball_abbr,
                String snowball_name_zh,
                String snowball_name_en,
                String snowball_name_cn,
                int stopSellingTime,
                int estimatedPrize1,
                int updateTime,
                String md5) {
        this.mId = id;
        this.mAlias = alias;
        this.mDrawNo = drawNo;
		this.mYear = year;
        this.mMonth = month;
        this.mDay = day;
        this.mDayOfWeek = dayOfWeek;
        this.mDate = date;
        this.mSnowballAbbr = snowball_abbr;
        this.mSnowballNameZh = snowball_name_zh;
        this.mSnowballNameEn = snowball_name_en;
        this.mSnowballNameCn = snowball_name_cn;
        this.mStopSellingTime = stopSellingTime;
        this.mEstimatedPrize1 = estimatedPrize1;
        this.mUpdateTime = updateTime;
        this.mMD5 = md5;
        mRowType = RowType.DRAW_ITEM;
    }
	/**
	 * Same as the shorter constructor but also stores the parsed result and prize table; either
	 * may still be null, and getView checks both.
	 */
	public Draw(int id,
                String alias,
                int drawNo,
                int year,
                int month,
                int day,
                int dayOfWeek,
                int date,
                String snowball_abbr,
                String snowball_name_zh,
                String snowball_name_en,
                String snowball_name_cn,
                int stopSellingTime,
                int estimatedPrize1,
                int updateTime,
				String md5,
				DrawResult result,
				DrawPrize prize) {
        this.mId = id;
        this.mAlias = alias;
        this.mDrawNo = drawNo;
		this.mYear = year;
        this.mMonth = month;
        this.mDay = day;
        this.mDayOfWeek = dayOfWeek;
        this.mDate = date;
        this.mSnowballAbbr = snowball_abbr;
        this.mSnowballNameZh = snowball_name_zh;
        this.mSnowballNameEn = snowball_name_en;
        this.mSnowballNameCn = snowball_name_cn;
        this.mStopSellingTime = stopSellingTime;
        this.mEstimatedPrize1 = estimatedPrize1;
        this.mUpdateTime = updateTime;
        this.mMD5 = md5;
		this.mResult = result;
        this.mPrize = prize;
        mRowType = RowType.DRAW_ITEM;
    }

    public int getId() {
        return mId;
    }

    public String getAlias() {
        return mAlias;
    }

    /**
     * Adds the snowball abbreviation after a space only when it is non-empty, e.g. alias "A1" with
     * abbreviation "X" gives "A1 X". A null abbreviation makes the equals call throw.
     */
    public String getFullAlias() {
        if (mSnowballAbbr.equals("")) return mAlias;
        return mAlias + " " + mSnowballAbbr;
    }

    public int getDrawNo() {
        return mDrawNo;
    }
    public int getYear(){
        return this.mYear;
    }
    public int getMonth(){
        return this.mMonth;
    }
    public int getDay(){
        return this.mDay;
    }
    public int getDayOfWeek(){
        return this.mDayOfWeek;
    }
    public int getDate(){
        return this.mDate;
    }

    /**
     * Calendar months are zero-based, so the stored one-based month is reduced by one. The
     * formatter uses the same Hong Kong zone as the calendar, so the current time of day that
     * getInstance leaves in the calendar cannot shift the printed day.
     */
    public String getDateString() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Hong_Kong"));
        c.set(mYear, mMonth - 1, mDay);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        format.setTimeZone(c.getTimeZone());
        return format.format(c.getTime());
    }

    public int getStopSellingTime() {
        return mStopSellingTime;
    }
    public int getEstimatedPrize1(){
        return mEstimatedPrize1;
    }
    /**
     * Groups digits with English separators, e.g. 18000000 becomes "$18,000,000".
     */
    public String getEstimatedPrize1String(){
        return "$" + NumberFormat.getNumberInstance(Locale.ENGLISH).format(mEstimatedPrize1);
    }
    public String getSnowballAbbr(){
        return mSnowballAbbr;
    }
    /**
     * Compares case-insensitively: "cn" or "CN" picks the Cn name, "en" the En name, and any other
     * value falls back to the Zh name. A null locale throws a NullPointerException.
     */
    public String getSnowballName(String locale){
        return locale.toLowerCase(Locale.ENGLISH).equals("cn") ? mSnowballNameCn :
                ( locale.toLowerCase(Locale.ENGLISH).equals("en") ? mSnowballNameEn : mSnowballNameZh );
    }

    public DrawResult getDrawResult() {
        return mResult;
    }
    public DrawPrize getDrawPrize() {
        return mPrize;
    }
    public int getUpdateTime() {
        return mUpdateTime;
    }
    public String getMD5() {
        return mMD5;
    }

    /**
     * Worked example: 1290 minutes gives hour 21 and minute 30. Only hours above 12 are reduced by
     * 12 and switched to the pm string, so the result is "9:30" formatted into time_format_pm. 570
     * gives "9:30" with the am string. Minutes are always two digits.
     */
    public String getStopSellingTimeString(Context context){
        int hour = mStopSellingTime / 60;
        int min = mStopSellingTime % 60;
        String time;
        int resId = R.string.time_format_am;
        if (hour > 12){
            hour = hour - 12;
            resId = R.string.time_format_pm;
        }
        time = String.valueOf(hour) + ":" + String.format(Locale.ENGLISH, "%02d", min);
        return String.format(context.getResources().getString(resId), time);
    }

    // dayOfWeek: 0 = Sunday ... 6 = Saturday
    public static String getDayOfWeekString(Context context, int dayOfWeek){
        // Each name is wrapped in parentheses so getView can append it after the date. Any value
        // outside 0 to 6 returns an empty string, so the date line then shows no weekday.
        switch (dayOfWeek){
            case 0:
                return "(" + context.getResources().getString(R.string.sunday) + ")";
            case 1:
                return "(" + context.getResources().getString(R.string.monday) + ")";
            case 2:
                return "(" + context.getResources().getString(R.string.tuesday) + ")";
            case 3:
                return "(" + context.getResources().getString(R.string.wednesday) + ")";
            case 4:
                return "(" + context.getResources().getString(R.string.thursday) + ")";
            case 5:
                return "(" + context.getResources().getString(R.string.friday) + ")";
            case 6:
                return "(" + context.getResources().getString(R.string.saturday) + ")";
            default:
                return "";
        }
    }

    public void setRowType(RowType rowType){
        mRowType = rowType;
    }
    public RowType getRowType(){
        return mRowType;
    }

    public Bet getBet(){
        return mBet;
    }
    /**
     * Clears the cached analysis so the next BET_RESULT bind recomputes prizes for the new bet.
     */
    public void setBet(Bet bet){
        mBet = bet;
        mBetAnalyzed = false;
        mDrawPrizeWinningUnit = null;
    }
    /**
     * Resets the same cache as setBet, leaving the draw with no bet.
     */
    public void clearBet(){
        mBet = null;
        mBetAnalyzed = false;
        mDrawPrizeWinningUnit = null;
    }

    /**
     * False when no bet is attached; otherwise the bet answers, keyed by this draw's id.
     */
    public boolean isBetPrizeCollected(){
        return mBet != null && mBet.isBetPrizeCollected(mId);
    }

    /**
     * The cached unit also counts as analyzed, so a non-null unit never triggers a second
     * analysis.
     */
    public boolean isBetAnalyzed(){
        return mBetAnalyzed || mDrawPrizeWinningUnit != null;
    }

    /**
     * The result is read back through getDrawPrizeWinningUnit. Bet methods other than SINGLE,
     * MULTIPLE and BANKER_LEG leave the unit untouched.
     */
    public void analyzeBet() {
        // Set before the checks so that a draw with no bet or no result is still marked analyzed
        // and is not re-examined on every bind.
        mBetAnalyzed = true;

        // Both are needed because every count below compares the bet's number sets with the
        // result's bitwise six and special number.
        if (mBet != null && mResult != null){
            // bet method 4: banker and leg; 1 or 2: single or multiple
            if (mBet.getBetMethod() == Bet.BANKER_LEG){
                int numOfBanker = mBet.getNumOfBanker();
                int numOfLeg = mBet.getNumOfLeg();
                // Banker and leg sets are counted separately against the six drawn numbers, and
                // each is tested separately for the special number, because Calculator takes all
                // six figures for a banker-leg distribution.
                int numOfBankerMatch = mBet.getBankerBitwiseNumber().numberOfBitsMatched(mResult.getSixBitwiseNumber());
                boolean bankerWithSpecial = mBet.getBankerBitwiseNumber().match(mResult.getSpecialNumber());
                int numOfLegMatch = mBet.getLegBitwiseNumber().numberOfBitsMatched(mResult.getSixBitwiseNumber());
                boolean legWithSpecial = mBet.getLegBitwiseNumber().match(mResult.getSpecialNumber());
                mDrawPrizeWinningUnit = Calculator.getBankerLegPrizeDistribution(numOfBanker,
                                                                                 numOfLeg,
                                                                                 numOfBankerMatch,
                                                                                 bankerWithSpecial,
                                                                                 numOfLegMatch,
                                                                                 legWithSpecial);

            } else if (mBet.getBetMethod() == Bet.SINGLE || mBet.getBetMethod() == Bet.MULTIPLE) {
                // Single and multiple bets have one selected set, so one match count and one
                // special-number test feed Calculator.
                int numOfSelected = mBet.getNumOfSelected();
                int numOfSelectedMatch = mBet.getSelectedBitwiseNumber().numberOfBitsMatched(mResult.getSixBitwiseNumber());
                boolean selectedWithSpecial = mBet.getSelectedBitwiseNumber().match(mResult.getSpecialNumber());
                mDrawPrizeWinningUnit = Calculator.getSingleOrMultiplePrizeDistribution(numOfSelected,
                                                                                        numOfSelectedMatch,
                                                                                        selectedWithSpecial);
            }
        }
    }

    public DrawPrizeWinningUnit getDrawPrizeWinningUnit(){
        return mDrawPrizeWinningUnit;
    }

    /**
     * The ordinal is the view type, so reordering the RowType constants changes these values.
     */
    @Override
    public int getViewType() {
        return mRowType.ordinal();
    }

    /**
     * Builds or rebinds the row for the current row type. Styling applied only at inflation stays
     * correct only if a recycled view comes from a row with the same view type.
     */
    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        final Context context = inflater.getContext();
        final Resources res = context.getResources();
        ViewHolder holder;
        // Inflation and child lookup happen once per row view; later binds reuse the holder stored
        // in the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.draw_listitem, parent, false);
            holder = new ViewHolder();
            holder.container = (ViewGroup) convertView.findViewById(R.id.container);
            holder.txtAlias = (HexaTextView) convertView.findViewById(R.id.alias);
            holder.txtDate = (TextView) convertView.findViewById(R.id.date);
            holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.content_container);
            holder.resultContainer = (LinearLayout) convertView.findViewById(R.id.result_container);
            holder.prizeContainer = (TableLayout) convertView.findViewById(R.id.prize_container);
            holder.betPrizeContainer = (TableLayout) convertView.findViewById(R.id.bet_prize_container);
            holder.txtBetPrizeStatus = (TextView) convertView.findViewById(R.id.bet_prize_status);

            // Stroke, colours and overlay are set here only once, so a LAST_DRAW_ITEM row gets
            // grey styling and all other rows get blue. A BET_RESULT row later replaces this
            // styling on every bind.
            holder.txtAlias.setStrokeWidth(1);
            if (getRowType() == RowType.LAST_DRAW_ITEM) {
                holder.contentContainer.setBackgroundResource(R.drawable.listitem_bg_grey);
                holder.txtAlias.setStrokeColor(ContextCompat.getColor(context,R.color.grey_dark));
                holder.txtAlias.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
                holder.txtAlias.setTextColor(ContextCompat.getColor(context,R.color.grey_dark));
                holder.txtAlias.setOverlay(new int[]{ContextCompat.getColor(context, R.color.white_overlay), ContextCompat.getColor(context, R.color.grey_overlay_high_alpha), ContextCompat.getColor(context,R.color.white_overlay)}, new float[]{0, 0.6f, 1});
            }
            else {
                holder.txtAlias.setStrokeColor(ContextCompat.getColor(context,R.color.blue));
                holder.txtAlias.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
                holder.txtAlias.setTextColor(ContextCompat.getColor(context,R.color.blue));
                holder.txtAlias.setOverlay(new int[]{ContextCompat.getColor(context,R.color.white_overlay), ContextCompat.getColor(context,R.color.grey_overlay_high_alpha), ContextCompat.getColor(context,R.color.white_overlay)}, new float[]{0, 0.6f, 1});
            }
            holder.txtAlias.showOverlay(true);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The draw_no string is a format pattern that takes the alias; the last-draw row prefixes
        // it with its title.
        String alias = String.format(res.getString(R.string.draw_no), getAlias());
        if (getRowType() == RowType.LAST_DRAW_ITEM){
            holder.txtAlias.setText(res.getString(R.string.last_draw_title) + " - " + alias);
        } else {
            holder.txtAlias.setText(alias);
        }
        holder.txtDate.setText(getDateString() + " " + getDayOfWeekString(context, getDayOfWeek()));
        // Date first, then alias, so the alias view ends on top of the date.
        holder.txtDate.bringToFront();
        holder.txtAlias.bringToFront();

        DrawResult result = this.getDrawResult();
        if (result != null){
            holder.resultContainer.setVisibility(View.VISIBLE);
            // Creates the eight ball slots only the first time this container is bound: six
            // numbers, a plus sign at index 6 and the special number at index 7. Later binds reuse
            // them.
            if (holder.resultContainer.getChildCount() == 0) {
                for (int i = 0; i < 8; i++) {
                    holder.resultContainer.addView(DrawListAdapter.createResultNumberBallView(parent, context, i, i == 6));
                }
            }
            // Slots are found again through the "result_" + index tags, so the views built by
            // createResultNumberBallView must carry those tags.
            for (int i = 0; i < 8; i++) {
                View view = holder.resultContainer.findViewWithTag("result_" + String.valueOf(i));
                ImageView ball = (ImageView) view.findViewById(R.id.ball);
                TextView txtNumber = (TextView) view.findViewById(R.id.number);
                // Slot 6 only separates the six numbers from the special number, so it shows the
                // plus image and no text.
                if (i == 6){
                    ball.setImageResource(R.drawable.plus);
                    if (txtNumber != null)
                        txtNumber.setText("");
                } else {
                    // Slots 0 to 5 read the parsed numbers, where a missing index gives 0, and
                    // slot 7 reads the special number.
                    int number = i < 6 ? result.getNumber(i) : result.getSpecialNumber();
                    // On a bet result row only numbers that belong to the bet keep their coloured
                    // ball; all others are drawn grey.
                    if (getRowType() == RowType.BET_RESULT) {

                        Bet bet = getBet();
                        if ((bet.getBetMethod() == Bet.SINGLE || bet.getBetMethod() == Bet.MULTIPLE) && bet.getSelectedBitwiseNumber().match(number)) {
                            ball.setImageResource(Ball.getBallImage(number));
                            txtNumber.setText(String.valueOf(number));
                        } else if (bet.getBetMethod() == Bet.BANKER_LEG && bet.getLegBitwiseNumber().match(number)) {
                            ball.setImageResource(Ball.getBallImage(number));
                            txtNumber.setText(String.valueOf(number));
                        } else if (bet.getBetMethod() == Bet.BANKER_LEG && bet.getBankerBitwiseNumber().match(number)) {
                            ball.setImageResource(R.drawable.ball_gold);
                            txtNumber.setText(String.valueOf(number));
                        } else {
                            ball.setImageResource(R.drawable.ball_grey);
                            txtNumber.setText(String.valueOf(number));
                        }
                    } else {

                        // Plain rows always show each number with its own ball image from Ball.
                        ball.setImageResource(Ball.getBallImage(number));
                        txtNumber.setText(String.valueOf(number));
                    }
                }
            }
        } else {
            // Hidden rather than cleared, so the ball children created earlier stay for the next
            // bind.
            holder.resultContainer.setVisibility(View.GONE);
        }

        // Only the last-draw row shows the draw-wide prize table.
        if (getRowType() == RowType.LAST_DRAW_ITEM) {
            holder.prizeContainer.setVisibility(View.VISIBLE);
            DrawPrize prize = this.getDrawPrize();

            // Each row holds a view id, a string id and a header flag; a flag of 1 marks a header
            // that is drawn bold and narrowed for non-English locales.
            int[][] rowData = {
                    {R.id.prize, R.string.prize, 1},
                    {R.id.unit_prize, R.string.unit_prize, 1},
                    {R.id.winning_unit, R.string.winning_unit, 1},
                    {R.id.prize_1, R.string.prize_1, 0},
                    {R.id.prize_2, R.string.prize_2, 0},
                    {R.id.prize_3, R.string.prize_3, 0}
            };
            for (int i = 0; i < rowData.length; i++) {

                TextView view = (TextView) holder.prizeContainer.findViewById(rowData[i][0]);
                view.setText(rowData[i][1]);
                // English text keeps the layout's own styling; other locales get fake bold and a
                // 0.9 horizontal scale on headers only.
                if (!UserPreference.mLocale.equals("en")) {
                    if (rowData[i][2] == 1) {
                        view.getPaint().setFakeBoldText(true);
                        view.setTextScaleX(0.9f);
                    } else {
                        view.getPaint().setFakeBoldText(false);
                    }
                }
            }

            TextView viewToBeReleased = (TextView) holder.prizeContainer.findViewById(R.id.to_be_released);
            View viewRow2 = holder.prizeContainer.findViewById(R.id.tableRow2);
            View viewRow2Sub = holder.prizeContainer.findViewById(R.id.tableRow2Sub);

            // isUnitPrizeReady returns true only when the fourth-tier unit prize is positive, and
            // only then are the tier 1 to 3 figures filled in.
            if (prize != null && prize.isUnitPrizeReady()){
                // Columns are the unit prize view, the winning unit view and the prize tier passed
                // to DrawPrize.
                int[][] prizeDetails = {
                    {R.id.unit_prize_1,  R.id.winning_unit_1,  1},
                    {R.id.unit_prize_2,  R.id.winning_unit_2,  2},
                    {R.id.unit_prize_3,  R.id.winning_unit_3,  3}
                };
                for (int i = 0; i < prizeDetails.length; i++){
                    // A tier whose unit prize is zero or less shows " - " in both cells instead of
                    // an amount.
                    if (prize.getUnitPrize(prizeDetails[i][2]) > 0){
                        TextView view1 = (TextView) holder.prizeContainer.findViewById(prizeDetails[i][0]);
                        view1.setText(prize.getUnitPrizeString(prizeDetails[i][2]));
                        TextView view2 = (TextView) holder.prizeContainer.findViewById(prizeDetails[i][1]);
                        view2.setText(prize.getWinningUnitForPrize(prizeDetails[i][2]));
                    } else {
                        TextView view1 = (TextView) holder.prizeContainer.findViewById(prizeDetails[i][0]);
                        view1.setText(" - ");
                        TextView view2 = (TextView) holder.prizeContainer.findViewById(prizeDetails[i][1]);
                        view2.setText(" - ");
                    }
                }
                viewToBeReleased.setText("");
                viewRow2.setVisibility(View.VISIBLE);
                viewRow2Sub.setVisibility(View.GONE);
            } else {
                // Every prize figure is blanked, because a recycled view may still hold figures
                // from another draw.
                int[] prizeDetails = {R.id.prize_1, R.id.prize_2, R.id.prize_3, R.id.unit_prize_1, R.id.unit_prize_2, R.id.unit_prize_3, R.id.winning_unit_1, R.id.winning_unit_2, R.id.winning_unit_3};
                for (int i = 0; i < prizeDetails.length; i++){
                    TextView view = (TextView) holder.prizeContainer.findViewById(prizeDetails[i]);
                    view.setText("");
                }
                // The to-be-released text and the sub row replace the figures row until prizes are
                // ready.
                viewToBeReleased.setText(R.string.to_be_released);
                viewRow2.setVisibility(View.GONE);
                viewRow2Sub.setVisibility(View.VISIBLE);
            }
        } else {
            holder.prizeContainer.setVisibility(View.GONE);
        }

        // Bet analysis runs lazily here, the first time the row is bound after the bet was set.
        if (getRowType() == RowType.BET_RESULT) {

            if (!this.isBetAnalyzed())
                this.analyzeBet();

            DrawPrizeWinningUnit prize = this.getDrawPrizeWinningUnit();
            // The status stamp, the bet prize table and the gold styling appear only when the
            // analysis found at least one winning unit.
            if (prize != null && prize.getTotalWinningUnit() > 0){
                holder.txtBetPrizeStatus.getPaint().setFakeBoldText(true);
                // A bet id of -1 gets no collected or not-collected stamp; the stamp is cleared
                // and hidden instead.
                if (mBet.getId() != -1) {
                    if (mBet.isBetPrizeCollected(mId)){
                        holder.txtBetPrizeStatus.setText(R.string.bet_prize_collected);
                        holder.txtBetPrizeStatus.setTextColor(ContextCompat.getColor(context,R.color.red_dark));
                        holder.txtBetPrizeStatus.setBackgroundResource(R.drawable.stamp_bg_red);
                    } else {
                        holder.txtBetPrizeStatus.setText(R.string.bet_prize_not_collected);
                        holder.txtBetPrizeStatus.setTextColor(ContextCompat.getColor(context,R.color.grey));
                        holder.txtBetPrizeStatus.setBackgroundResource(R.drawable.stamp_bg_grey);
                    }
                    holder.txtBetPrizeStatus.setVisibility(View.VISIBLE);
                    holder.txtBetPrizeStatus.bringToFront();
                } else {
                    holder.txtBetPrizeStatus.setText("");
                    holder.txtBetPrizeStatus.setVisibility(View.GONE);
                }

                // show bet prize container
                holder.betPrizeContainer.setVisibility(View.VISIBLE);

                // Same layout as the draw prize table's row data: view id, string id and header
                // flag, with both column headers repeated.
                int[][] headerData = {
                        {R.id.bet_prize_header_0, R.string.prize, 1},
                        {R.id.bet_prize_header_1, R.string.prize, 1},
                        {R.id.bet_winning_unit_header_0, R.string.winning_unit_short, 1},
                        {R.id.bet_winning_unit_header_1, R.string.winning_unit_short, 1},
                        {R.id.bet_prize_1, R.string.prize_1, 0},
                        {R.id.bet_prize_2, R.string.prize_2, 0},
                        {R.id.bet_prize_3, R.string.prize_3, 0},
                        {R.id.bet_prize_4, R.string.prize_4, 0},
                        {R.id.bet_prize_5, R.string.prize_5, 0},
                        {R.id.bet_prize_6, R.string.prize_6, 0},
                        {R.id.bet_prize_7, R.string.prize_7, 0},
                        {R.id.bet_total_prize_title, R.string.total_prize, 1}
                };

                for (int i = 0; i < headerData.length; i++) {

                    TextView view = (TextView) holder.betPrizeContainer.findViewById(headerData[i][0]);
                    view.setText(headerData[i][1]);
                    if (!UserPreference.mLocale.equals("en")) {
                        if (headerData[i][2] == 1) {
                            view.getPaint().setFakeBoldText(true);
                            view.setTextScaleX(0.9f);
                        } else {
                            view.getPaint().setFakeBoldText(false);
                        }
                    }
                }

                // Pairs each winning unit cell with prize tiers 1 to 7. A tier with no winning
                // units shows " - ", otherwise the unit string scaled by the bet's unit bet.
                int[][] prizeDetails = {
                        {R.id.bet_winning_unit_1,  1},
                        {R.id.bet_winning_unit_2,  2},
                        {R.id.bet_winning_unit_3,  3},
                        {R.id.bet_winning_unit_4,  4},
                        {R.id.bet_winning_unit_5,  5},
                        {R.id.bet_winning_unit_6,  6},
                        {R.id.bet_winning_unit_7,  7}
                };
                for (int i = 0; i < prizeDetails.length; i++){
                    TextView view = (TextView) holder.betPrizeContainer.findViewById(prizeDetails[i][0]);
                    if (prize.getWinningUnitForPrize(prizeDetails[i][1]) > 0){
                        view.setText(String.valueOf(prize.getWinningUnitStringForPrize(prizeDetails[i][1], getBet().getUnitBet())));
                    } else {
                        view.setText(" - ");
                    }
                }

                TextView total = (TextView) holder.betPrizeContainer.findViewById(R.id.bet_total_prize);
                // The total is not yet known when there is no prize table, or when unit prizes are
                // not ready and the bet won tier 3 or higher.
                if (getDrawPrize() == null || (!getDrawPrize().isUnitPrizeReady() && prize.getWinningUnitForPrize3OrAbove() > 0)){
                    total.setText(R.string.to_be_released);
                } else {
                    // Ready unit prizes give the actual amount from the draw's prize table.
                    if (getDrawPrize() != null && getDrawPrize().isUnitPrizeReady()) {
                        total.setText(prize.getPrizeString(getDrawPrize(), getBet().getUnitBet()));
                    } else {
                        // Reached only when a prize table exists, is not ready, and the bet won no
                        // tier 3 or higher, so the standard prize values are used.
                        total.setText(prize.getStandardPrizeString(getDrawPrize(), getBet().getUnitBet()));
                    }
                }



                // Gold styling is reapplied on every bind because the same row view may earlier
                // have been styled grey.
                holder.contentContainer.setBackgroundResource(R.drawable.listitem_bg_gold);
                holder.txtAlias.setStrokeColor(ContextCompat.getColor(context,R.color.goldenrod_darker));
                holder.txtAlias.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
                holder.txtAlias.setTextColor(ContextCompat.getColor(context,R.color.goldenrod_darker));
                holder.txtAlias.setOverlay(new int[]{ContextCompat.getColor(context, R.color.white_overlay), ContextCompat.getColor(context, R.color.gold_overlay_high_alpha), ContextCompat.getColor(context,R.color.white_overlay)}, new float[]{0, 0.6f, 1});
            } else {
                // A bet row without winnings hides the stamp and prize table and returns to grey
                // styling, undoing any gold left by a recycled view.
                holder.betPrizeContainer.setVisibility(View.GONE);
                holder.txtBetPrizeStatus.setText("");
                holder.txtBetPrizeStatus.setVisibility(View.GONE);
                holder.contentContainer.setBackgroundResource(R.drawable.listitem_bg_grey);
                holder.txtAlias.setStrokeColor(ContextCompat.getColor(context,R.color.grey_dark));
                holder.txtAlias.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
                holder.txtAlias.setTextColor(ContextCompat.getColor(context,R.color.grey_dark));
                holder.txtAlias.setOverlay(new int[]{ContextCompat.getColor(context, R.color.white_overlay), ContextCompat.getColor(context, R.color.grey_overlay_high_alpha), ContextCompat.getColor(context,R.color.white_overlay)}, new float[]{0, 0.6f, 1});
            }
        } else {
            // Rows that are not bet results never show the bet stamp or bet prize table.
            holder.betPrizeContainer.setVisibility(View.GONE);
            holder.txtBetPrizeStatus.setText("");
            holder.txtBetPrizeStatus.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Keeps the drawn numbers in two forms: a list parsed from a braced string, used for display,
     * and a bitwise number built from two ints, used for matching.
     */
    public static class DrawResult {
        private String mSix = "";
        private List<Integer> mSixNumbers;
        private int mSpecialNumber;
        private BitwiseNumber mSixBitwise;
        private int mSixUpperBit;
        private int mSixLowerBit;

        /**
         * A null six string throws at the equals check, and a piece that is not numeric throws a
         * NumberFormatException. An empty string leaves the list empty, so getNumber then returns
         * 0 for every slot.
         */
        public DrawResult(String six, int specialNumber, int sixUpperBit, int sixLowerBit){
            mSix = six;
            mSixNumbers = new ArrayList<Integer>();
            mSpecialNumber = specialNumber;

            if (!six.equals("")){
                // Example: "{3}{15}{22}" becomes "3}15}22}" after braces are removed, and
                // splitting on "}" gives "3", "15", "22"; the trailing empty piece is dropped by
                // split and the empty check skips any other empty ones.
                String[] tmp = six.replace("{", "").split("\\}");
                for (int i = 0; i < tmp.length; i++){
                    if (!tmp[i].equals("")) {
                        mSixNumbers.add(Integer.valueOf(tmp[i]));
                    }
                }
            }
            mSixUpperBit = sixUpperBit;
            mSixLowerBit = sixLowerBit;
            // Built only from the two bit arguments, not from the parsed list, so matching and
            // display can disagree if the inputs do.
            mSixBitwise = new BitwiseNumber(mSixUpperBit, mSixLowerBit);
        }

        public String getSix(){
            return mSix;
        }

        public List<Integer> getSixNumbers(){
            return mSixNumbers;
        }

        /**
         * Any index outside the parsed list returns 0 instead of throwing.
         */
        public int getNumber(int location){
            return location >= 0 && location < mSixNumbers.size() ? mSixNumbers.get(location).intValue() : 0;
        }

        public int getSpecialNumber(){
            return mSpecialNumber;
        }

        public int getSixUpperBit() {
            return mSixUpperBit;
        }

        public int getSixLowerBit() {
            return mSixLowerBit;
        }

        public BitwiseNumber getSixBitwiseNumber(){
            return mSixBitwise;
        }

    }

    /**
     * Unit prizes for tiers 1 to 7 and winning-unit counts, kept as strings, for tiers 1 to 3.
     * isUnitPrizeReady decides whether getView shows these figures or a to-be-released message.
     */
    public static class DrawPrize {
        private int mUnitPrize1;
        private int mUnitPrize2;
        private int mUnitPrize3;
        private int mUnitPrize4;
        private int mUnitPrize5;
        private int mUnitPrize6;
        private int mUnitPrize7;
        private String mWinningUnitForPrize1 = "0";
        private String mWinningUnitForPrize2 = "0";
        private String mWinningUnitForPrize3 = "0";

        public DrawPrize(int unitPrize1, int unitPrize2, int unitPrize3, int unitPrize4, int unitPrize5, int unitPrize6, int unitPrize7, String winningUnitForPrize1, String winningUnitForPrize2, String winningUnitForPrize3){
            this.mUnitPrize1 = unitPrize1;
            this.mUnitPrize2 = unitPrize2;
            this.mUnitPrize3 = unitPrize3;
            this.mUnitPrize4 = unitPrize4;
            this.mUnitPrize5 = unitPrize5;
            this.mUnitPrize6 = unitPrize6;
            this.mUnitPrize7 = unitPrize7;
            this.mWinningUnitForPrize1 = winningUnitForPrize1;
            this.mWinningUnitForPrize2 = winningUnitForPrize2;
            this.mWinningUnitForPrize3 = winningUnitForPrize3;
        }

        /**
         * Treats the table as ready only once the fourth-tier unit prize is positive.
         */
        public boolean isUnitPrizeReady(){
            return mUnitPrize4 > 0;
        }

        /**
         * Reads "std_prize_" plus the tier from AppData.mBasicData, e.g. tier 4 reads
         * "std_prize_4". A missing key gives 0, and a value that is not numeric throws a
         * NumberFormatException.
         */
        public int getStandardUnitPrize(int prize){
            return AppData.mBasicData.containsKey("std_prize_" + String.valueOf(prize)) ? Integer.valueOf(AppData.mBasicData.get("std_prize_" + String.valueOf(prize))) : 0;
        }

        /**
         * Valid tiers are 1 to 7; any other value returns 0.
         */
        public int getUnitPrize(int prize){
            switch (prize){
                case 1:
                    return mUnitPrize1;
                case 2:
                    return mUnitPrize2;
                case 3:
                    return mUnitPrize3;
                case 4:
                    return mUnitPrize4;
                case 5:
                    return mUnitPrize5;
                case 6:
                    return mUnitPrize6;
                case 7:
                    return mUnitPrize7;
            }

            return 0;
        }
        /**
         * Formatted like the estimated prize, e.g. 1234567 becomes "$1,234,567"; an unknown tier
         * shows "$0".
         */
        public String getUnitPrizeString(int prize){
            return "$" + NumberFormat.getNumberInstance(Locale.ENGLISH).format(getUnitPrize(prize));
        }

        /**
         * Only tiers 1 to 3 carry a winning-unit count; any other tier returns null.
         */
        public String getWinningUnitForPrize(int prize) {
            switch (prize){
                case 1:
                    return mWinningUnitForPrize1;
                case 2:
                    return mWinningUnitForPrize2;
                case 3:
                    return mWinningUnitForPrize3;
            }
            return null;
        }
    }

    /**
     * Child views of draw_listitem, looked up once at inflation and stored in the row view's tag.
     */
    public class ViewHolder {
        public ViewGroup container;
        public HexaTextView txtAlias;
        public TextView txtDate;
        public LinearLayout resultContainer;
        public TableLayout prizeContainer;
        public TextView txtBetPrizeStatus;
        public TableLayout betPrizeContainer;
        public LinearLayout contentContainer;
    }

}
