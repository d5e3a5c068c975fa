/*
 * Shows one month of publisher statistics as a line chart of daily views, with earnings, visitors
 * and average CPM below it. The chart covers either the whole account or, when a Url argument is
 * given, that one link. onViewCreated wires the views, draws the empty state, then calls
 * loadStatsFromDb. For the account view, loadStatsFromDb reads the month's cached row and calls
 * loadStats on the web service only when no row exists or the row is more than an hour old; a link
 * view always goes to the network. Successful responses reach setData, and only account-wide
 * results are written back to the database. Picking a month in MonthYearDialog changes mStatDate
 * and repeats the load.
 */
package ly.adf.adflypublisher.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.db.DbDataHelper;
import ly.adf.adflypublisher.model.PublisherStat;
import ly.adf.adflypublisher.model.PublisherStatData;
import ly.adf.adflypublisher.model.Url;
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

public class ChartLinksFragment extends BaseFragment implements OnChartValueSelectedListener, MonthYearDialog.DialogMonthYearCallbacks {


    /**
     * Cache age limit: 1 × 60 × 60 × 1000 = 3,600,000 ms, one hour. A cached month whose syncDate
     * is older than this is fetched again.
     */
    private static final int MAX_OLD_MILLIS = 1 * 60 * 60 * 1000;
    private static final String KEY_URL = "key_url";


    /**
     * Puts the link in the argument bundle so Android keeps it when the fragment is recreated, and
     * onCreate reads it back. A null url gives the account-wide view.
     */
    public static ChartLinksFragment newInstance(Url url) {
        ChartLinksFragment fragment = new ChartLinksFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_URL, url);
        fragment.setArguments(args);

        return fragment;
    }


    private SwipeRefreshLayout mRefreshLayout;
    private AppCompatTextView mTvEmpty;
    private View mBtnPeriod;

    private AppCompatTextView mTvTitle;

    private AppCompatTextView mTvEarningsValue;
    private AppCompatTextView mTvVisitorsValue;
    private AppCompatTextView mTvCpmValue;

    private View mContainerBottom;

    private LineChart mChart;
    private View mTvXAxis;
    private View mTvYAxis;

    /**
     * Null means statistics for all links; it also decides whether results go through the database
     * cache.
     */
    private Url mUrl;

    /**
     * The database lookup keys on dateToMonthYear of this date, and the web request sends
     * dateToSqlDate of it.
     */
    private Date mStatDate;

    /**
     * Handle for the current database read, kept so a read for a previously chosen month can be
     * cancelled before a new one starts.
     */
    private Subscription mLastDbSubscription = null;


    /**
     * Starts on the current month until the user picks another.
     */
    public ChartLinksFragment() {
        mStatDate = new Date();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mUrl = getArguments().getParcelable(KEY_URL);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chart_links, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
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
        mTvVisitorsValue = (AppCompatTextView) view.findViewById(R.id.tv_visitors);
        mTvCpmValue = (AppCompatTextView) view.findViewById(R.id.tv_cpm);

        mContainerBottom = view.findViewById(R.id.container_bottom);
        mTvXAxis = view.findViewById(R.id.tv_xaxis);
        mTvYAxis = view.findViewById(R.id.tv_yaxis);
        mChart = (LineChart) view.findViewById(R.id.chart);


        mTvTitle.setText(DateHelper.dateToMonthYear(mStatDate, Locale.getDefault()));

        // Zero placeholders keep the labels filled until data arrives.
        formatBottomValues(mTvEarningsValue, R.string.month_earned_value, CurrencyHelper.formatCurrency5(0));
        formatBottomValues(mTvVisitorsValue, R.string.visitors_value, "0");
        formatBottomValues(mTvCpmValue, R.string.average_cpm_value, CurrencyHelper.formatCurrency2(0));

        mChart.setMarkerView(new LineChartMarkerView(getActivity(), R.layout.view_line_chart_marker, mChart));
        mChart.setOnChartValueSelectedListener(this);
        ChartHelper.initDefaults(mChart);

        // Starts in the empty state, so the chart, axis labels and totals stay hidden until a
        // result is drawn.
        setData(null);
        mChart.invalidate();


        mBtnPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month selection is ignored while the refresh spinner shows, that is, while a
                // loadStats request is in flight.
                if (!mRefreshLayout.isRefreshing()) {
                    showDateDialog(mStatDate);
                }
            }
        });

        updatePeriodText();

        loadStatsFromDb();
    }


    /**
     * Fills the placeholder of messageRes with value, uppercases the whole text in the default
     * locale, and sets it with value in bold.
     */
    private void formatBottomValues(AppCompatTextView tv, int messageRes, String value) {
        String text = String.format(getString(messageRes), value).toUpperCase(Locale.getDefault());
        tv.setText(Spannables.boldSpan(text, value));
    }


    /**
     * A link view has no cached data, so it loads straight from the network. Otherwise the month's
     * row in publisher_stat decides whether a request is needed.
     */
    private void loadStatsFromDb() {
        if (mUrl != null) {
            loadStats();
        } else {
            String query = DbDataHelper.getQuery("publisher_stat", "month = ? ");
            String[] args = {DateHelper.dateToMonthYear(mStatDate)};

            // drop a still running query for the previously selected month
            if (mLastDbSubscription != null && !mLastDbSubscription.isUnsubscribed()) {
                mLastDbSubscription.unsubscribe();
            }

            mLastDbSubscription = mApplication.getDb().createQuery("publisher_stat", query, args)
                    .map(DbDataHelper.MAP_PUBLISHER_STATS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<PublisherStat>>() {
                        @Override
                        public void call(List<PublisherStat> publisherStats) {
                            // With no cached row, syncDate stays 0, so the age check below is
                            // always true and the network is asked.
                            long syncDate = 0;
                            if (publisherStats.size() > 0) {
                                syncDate = publisherStats.get(0).syncDate;
                                setData(publisherStats.get(0));

                            }

                            // Example: a row synced at 10:00 and read at 10:30 is 1,800,000 ms
                            // old, under 3,600,000, so no request is made. Read at 11:01 it is
                            // over the limit, and loadStats runs while the cached chart stays on
                            // screen.
                            if (System.currentTimeMillis() - syncDate > MAX_OLD_MILLIS) {
                                loadStats();
                            }

                            // Only the first result is handled. After this unsubscribe, any later
                            // emission of this query does not reach this callback.
                            mLastDbSubscription.unsubscribe();
                        }
                    });
            mCompositeSubscription.add(mLastDbSubscription);
        }
    }


    /**
     * Null shows the empty state; otherwise the chart is rebuilt from the day list and the three
     * totals are refreshed. The title is reset first so it matches mStatDate in both cases.
     */
    private void setData(PublisherStat publisherStat) {
        mTvTitle.setText(DateHelper.dateToMonthYear(mStatDate, Locale.getDefault()));

        if (publisherStat == null) {
            updateEmptyUi(true);
        } else {
            updateEmptyUi(false);

            int i;

            // One x label per day entry, in list order; days 1, 2 and 3 give the labels "1", "2"
            // and "3".
            ArrayList<String> xVals = new ArrayList<>();
            for (i = 0; i < publisherStat.data.size(); i++)
                xVals.add("" + publisherStat.data.get(i).day);

            ArrayList<Entry> yVals = new ArrayList<>();
            // Each point is plotted at list index i with the day's views as its value. It carries
            // its data object as the entry's payload, stamped with the month being shown.
            for (i = 0; i < publisherStat.data.size(); i++) {
                PublisherStatData data = publisherStat.data.get(i);
                data.date = mStatDate;
                yVals.add(new Entry(data.views, i, data));
            }


            LineDataSet lineDataSet = new LineDataSet(yVals, "");
            ChartHelper.initLineDataSetDefaults(mChart, lineDataSet);


            LineData lineData = new LineData(xVals, lineDataSet);

            mChart.setData(lineData);
            // Animates along the x axis over 700 ms each time new data is set.
            mChart.animateX(700);

            formatBottomValues(mTvEarningsValue, R.string.month_earned_value, CurrencyHelper.formatCurrency5(publisherStat.earned));
            formatBottomValues(mTvVisitorsValue, R.string.visitors_value, "" + publisherStat.visitors);
            formatBottomValues(mTvCpmValue, R.string.average_cpm_value, CurrencyHelper.formatCurrency2(publisherStat.avgCpm));
        }
    }


    /**
     * Swaps the empty message with the chart, its axis labels and the totals container, so only
     * one side is visible at a time.
     */
    private void updateEmptyUi(boolean isEmpty) {
        if (isEmpty) {
            mTvEmpty.setVisibility(View.VISIBLE);
            mChart.setVisibility(View.GONE);
            mContainerBottom.setVisibility(View.GONE);
            mTvXAxis.setVisibility(View.GONE);
            mTvYAxis.setVisibility(View.GONE);
        } else {
            mTvEmpty.setVisibility(View.GONE);
            mChart.setVisibility(View.VISIBLE);
            mContainerBottom.setVisibility(View.VISIBLE);
            mTvXAxis.setVisibility(View.VISIBLE);
            mTvYAxis.setVisibility(View.VISIBLE);
        }
    }


    private void showDateDialog(Date currentDate) {
        // Opens the picker at the month being shown; the choice comes back through onDateSet.
        MonthYearDialog dialog = MonthYearDialog.newInstance(currentDate, null);
        dialog.setDelegate(this);
        dialog.show(getActivity().getSupportFragmentManager(), "date_dialog");
    }


    @Override
    public void onDateSet(Date selectedDate, Object tag) {
        Date now = new Date();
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
     * Sends the date as an SQL date of mStatDate, plus urlId for a link view, and signs the
     * parameters with Parameters.getHmac and the stored auth. The refresh spinner stays on until
     * onNext or onError clears it.
     */
    private void loadStats() {
        HashMap<String, String> params = new HashMap<>();
        params.put("date", DateHelper.dateToSqlDate(mStatDate));
        if (mUrl != null)
            params.put("urlId", mUrl.urlId + "");


        mRefreshLayout.setRefreshing(true);

        // bindFragment ties delivery of the response to this fragment, and the subscription is
        // also registered in mCompositeSubscription.
        mCompositeSubscription.add(
                AppObservable.bindFragment(
                        this, RestClient.getApiService().getPublisherStats(Parameters.getHmac(params, mApplication.getAuth())))
                        .subscribe(new BaseWsHandle<WsResponse<PublisherStat>>(getActivity()) {
                            @Override
                            public void onNext(WsResponse<PublisherStat> wsResponse) {
                                super.onNext(wsResponse);

                                mRefreshLayout.setRefreshing(false);
                                // Link-level results are not cached; this matches loadStatsFromDb,
                                // which never reads the database for a link.
                                if (wsResponse.data != null) {
                                    if (mUrl == null)
                                        DbDataHelper.savePublisherStat(mApplication.getDb(), wsResponse.data);
                                }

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


    @Override
    public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
    }

    @Override
    public void onNothingSelected() {

    }
}
