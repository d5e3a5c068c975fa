/*
 * Draws one month of popad earnings as a line chart of daily amounts, with the month's total below
 * it. onViewCreated sets up the views and the empty state, then loadStatsFromDb reads the month's
 * row from popad_stat and shows it. It calls loadStats on the web service when no row exists or
 * the row's syncDate is more than an hour old. Each non-null response is saved to the database and
 * then drawn by setData. Choosing a month in MonthYearDialog updates mStatDate and repeats the
 * read, and a pull to refresh always requests fresh data.
 */
package ly.adf.adflypublisher.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.db.DbDataHelper;
import ly.adf.adflypublisher.model.PopadStat;
import ly.adf.adflypublisher.model.PopadStatData;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.Parameters;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.ui.dialog.MonthYearDialog;
import ly.adf.adflypublisher.ui.misc.ChartHelper;
import ly.adf.adflypublisher.ui.widget.LineChartMarkerView;
import ly.adf.adflypublisher.util.CurrencyHelper;
import ly.adf.adflypublisher.util.DateHelper;
import ly.adf.adflypublisher.util.NetworkHelper;
import ly.adf.adflypublisher.util.Spannables;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class ChartPopadsFragment extends BaseFragment implements MonthYearDialog.DialogMonthYearCallbacks {


    /**
     * Cache age limit: 1 × 60 × 60 × 1000 = 3,600,000 ms, one hour.
     */
    private static final int MAX_OLD_MILLIS = 1 * 60 * 60 * 1000;

    /**
     * Takes no arguments. There is no per-link mode here, so every load starts from the database.
     */
    public static ChartPopadsFragment newInstance() {
        return new ChartPopadsFragment();
    }


    private SwipeRefreshLayout mRefreshLayout;
    private AppCompatTextView mTvEmpty;
    private View mBtnPeriod;

    private AppCompatTextView mTvTitle;

    private AppCompatTextView mTvEarningsValue;

    private LineChart mChart;
    private View mTvXAxis;
    private View mTvYAxis;


    /**
     * The database lookup keys on dateToMonthYear of this date, and the request's "start"
     * parameter on dateToSqlDate of it.
     */
    private Date mStatDate;

    /**
     * Current database read, kept so it can be cancelled when another month is chosen.
     */
    private Subscription mLastDbSubscription = null;

    /**
     * Starts on the current month until the user picks another.
     */
    public ChartPopadsFragment() {
        mStatDate = new Date();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chart_popads, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        // A pull always goes to the network and skips the cache age check.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStats();
            }
        });


        mTvEmpty = (AppCompatTextView) view.findViewById(R.id.empty);
        mBtnPeriod = view.findViewById(R.id.period);
        mTvTitle = (AppCompatTextView) view.findViewById(R.id.title);

        mTvEarningsValue = (AppCompatTextView) view.findViewById(R.id.tv_earnings);

        mTvXAxis = view.findViewById(R.id.tv_xaxis);
        mTvYAxis = view.findViewById(R.id.tv_yaxis);
        mChart = (LineChart) view.findViewById(R.id.chart);


        mTvTitle.setText(DateHelper.dateToMonthYear(mStatDate, Locale.getDefault()));

        // Shows zero earnings until data arrives.
        formatBottomValues(mTvEarningsValue, R.string.month_earned_value, 0);

        mChart.setMarkerView(new LineChartMarkerView(getActivity(), R.layout.view_line_chart_marker, mChart));
        ChartHelper.initDefaults(mChart);

        // Starts in the empty state, so the chart and the total stay hidden until a result is
        // drawn.
        setData(null);
        mChart.invalidate();


        mBtnPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker does not open while a loadStats request keeps the spinner on.
                if (!mRefreshLayout.isRefreshing()) {
                    showDateDialog(mStatDate);
                }
            }
        });


        loadStatsFromDb();
    }


    /**
     * The currency text is uppercased in the same locale as the full text, so the bolded part is
     * spelled the same way it appears in the uppercased text.
     */
    private void formatBottomValues(AppCompatTextView tv, int messageRes, double value) {
        String currencyText = CurrencyHelper.formatCurrency5(value).toUpperCase(Locale.getDefault());
        String text = String.format(getString(messageRes), currencyText).toUpperCase(Locale.getDefault());
        tv.setText(Spannables.boldSpan(text, currencyText));
    }


    /**
     * Reads the row for mStatDate's month from popad_stat and decides from its age whether a
     * network request follows.
     */
    private void loadStatsFromDb() {
        String query = DbDataHelper.getQuery("popad_stat", "month = ? ");
        String[] args = {DateHelper.dateToMonthYear(mStatDate)};

        // drop a still running query for the previously selected month
        if (mLastDbSubscription != null && !mLastDbSubscription.isUnsubscribed()) {
            mLastDbSubscription.unsubscribe();
        }

        mLastDbSubscription = mApplication.getDb().createQuery("popad_stat", query, args)
                .map(DbDataHelper.MAP_POPAD_STATS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PopadStat>>() {
                    @Override
                    public void call(List<PopadStat> popadStats) {
                        // With no cached row, syncDate stays 0, so the age check is always true
                        // and loadStats runs.
                        long syncDate = 0;
                        if (popadStats.size() > 0) {
                            syncDate = popadStats.get(0).syncDate;
                            setData(popadStats.get(0));

                        }

                        // Example: synced at 09:15 and read at 09:45 gives 1,800,000 ms, under the
                        // limit, so there is no request. Read at 10:20 it gives 3,900,000 ms, so
                        // loadStats runs while the cached chart stays visible.
                        if (System.currentTimeMillis() - syncDate > MAX_OLD_MILLIS) {
                            loadStats();
                        }

                        // Handles only the first result; any later emission of this query is not
                        // delivered here.
                        mLastDbSubscription.unsubscribe();
                    }
                });
        mCompositeSubscription.add(mLastDbSubscription);

    }


    /**
     * Null shows the empty state; otherwise the chart and total are rebuilt. The title is reset
     * first so it follows mStatDate either way.
     */
    private void setData(PopadStat popadStat) {
        mTvTitle.setText(DateHelper.dateToMonthYear(mStatDate, Locale.getDefault()));

        if (popadStat == null) {
            updateEmptyUi(true);
        } else {
            updateEmptyUi(false);

            int i;

            // One x label per day, in list order, taken from each entry's day.
            ArrayList<String> xVals = new ArrayList<>();
            for (i = 0; i < popadStat.data.size(); i++)
                xVals.add("" + popadStat.data.get(i).day);

            ArrayList<Entry> yVals = new ArrayList<>();
            for (i = 0; i < popadStat.data.size(); i++) {
                PopadStatData data = popadStat.data.get(i);
                data.date = mStatDate;

                // The amount is cast to float for the chart entry, placed at index i, and carries
                // its data object, stamped with the shown month, as the payload.
                yVals.add(new Entry((float) data.amount, i, data));
            }


            LineDataSet lineDataSet = new LineDataSet(yVals, "");
            ChartHelper.initLineDataSetDefaults(mChart, lineDataSet);


            LineData lineData = new LineData(xVals, lineDataSet);

            mChart.setData(lineData);
            mChart.animateX(700);

            // The total comes from the response's totalAmount, not from summing the plotted days.
            formatBottomValues(mTvEarningsValue, R.string.month_earned_value, popadStat.totalAmount);
        }
    }


    /**
     * Swaps the empty message with the chart, its axis labels and the earnings line.
     */
    private void updateEmptyUi(boolean isEmpty) {
        if (isEmpty) {
            mTvEmpty.setVisibility(View.VISIBLE);
            mChart.setVisibility(View.GONE);
            mTvEarningsValue.setVisibility(View.GONE);
            mTvXAxis.setVisibility(View.GONE);
            mTvYAxis.setVisibility(View.GONE);
        } else {
            mTvEmpty.setVisibility(View.GONE);
            mChart.setVisibility(View.VISIBLE);
            mTvEarningsValue.setVisibility(View.VISIBLE);
            mTvXAxis.setVisibility(View.VISIBLE);
            mTvYAxis.setVisibility(View.VISIBLE);
        }
    }


    private void showDateDialog(Date currentDate) {
        MonthYearDialog dialog = MonthYearDialog.newInstance(currentDate, null);
        dialog.setDelegate(this);
        dialog.show(getActivity().getSupportFragmentManager(), "date_dialog");
    }


    @Override
    public void onDateSet(Date selectedDate, Object tag) {
        Date now = new Date();
        // Accepts the current month, even a later day of it, and any earlier date. For example, on
        // the 10th, the 25th of this month is accepted, while next month gets the future-date
        // toast.
        if (DateHelper.isSameMonth(selectedDate, now) || selectedDate.before(now)) {
            mStatDate = selectedDate;

            updatePeriodText();
            loadStatsFromDb();
        } else {
            Toast.makeText(getActivity(), getString(R.string.future_date), Toast.LENGTH_LONG).show();
        }
    }


    private void updatePeriodText() {
    }

    /**
     * The request carries only "start", the SQL date of mStatDate, signed with Parameters.getHmac
     * and the stored auth. The spinner stays on until onNext or onError.
     */
    private void loadStats() {
        HashMap<String, String> params = new HashMap<>();
        params.put("start", DateHelper.dateToSqlDate(mStatDate));


        mRefreshLayout.setRefreshing(true);
        mCompositeSubscription.add(
                AppObservable.bindFragment(
                        this, RestClient.getApiService().getPopadStats(Parameters.getHmac(params, mApplication.getAuth())))
                        .subscribe(new BaseWsHandle<WsResponse<PopadStat>>(getActivity()) {
                            @Override
                            public void onNext(WsResponse<PopadStat> wsResponse) {
                                super.onNext(wsResponse);

                                mRefreshLayout.setRefreshing(false);
                                // Every non-null response is written with savePopadStat before it
                                // is drawn.
                                if (wsResponse.data != null) {
                                    DbDataHelper.savePopadStat(mApplication.getDb(), wsResponse.data);
                                }

                                Timber.v("------ wsResponse.data: " + wsResponse.data);
                                // A response without data shows the empty state.
                                setData(wsResponse.data);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                mRefreshLayout.setRefreshing(false);


                                // A failed request clears the chart only when a connection exists,
                                // so it then reads as no data for the month.
                                if (NetworkHelper.isOnline(getActivity()))
                                    // if user has no internet all data will be shown from cache
                                    setData(null);
                            }
                        })
        );
    }
}
