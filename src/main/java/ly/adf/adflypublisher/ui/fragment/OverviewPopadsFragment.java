/*
 * Shows this month's pop-ad earnings and the total balance in two animated text switchers. It
 * reads the stats from the local database first and falls back to the web service. init wires the
 * views, sets the stat date to now, shows zero amounts and calls populateData, which queries the
 * database unless the loaded row already matches the month. onDbStatsLoaded renders any stored row
 * and then decides whether to call loadStats, using the row's sync time, the month shown and a
 * static timestamp of the last web request that every instance shares. A web response is saved,
 * kept in mPopadStat and rendered, and logout clears the timestamp.
 */
package ly.adf.adflypublisher.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.db.DbDataHelper;
import ly.adf.adflypublisher.model.PopadStat;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.Parameters;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.ui.adapter.TextSwitcherFactory;
import ly.adf.adflypublisher.util.CurrencyHelper;
import ly.adf.adflypublisher.util.DateHelper;
import ly.adf.adflypublisher.util.Spannables;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class OverviewPopadsFragment extends BaseFragment {

  // If the last request from WS was performed less then 2 min ago,
  // don't perform a request. Ensures, that the WS is not flashed with 
  // requests.
  private static final int MIN_INTERVAL_MILLIS = 2 * 60 * 1000;

  // database is preferred data source. If retrieved data is older then
  // 1h, then perform a data refresh
  private static final int MAX_OLD_MILLIS = 60 * 60 * 1000;
  // timestamp of last WS request. Needed to avoid data flashing over WS
  private static long sLastWsRequestTime = 0;
  private SwipeRefreshLayout mRefreshLayout;

  // current date UI should display stats for
  private Date mStatDate;
  // database statistic entity
  private PopadStat mPopadStat;
  private AppCompatTextView mTvStatEarningsLabel;
  private TextSwitcher mTswStatEarnings;
  private TextSwitcher mTswStatEarningsTotal;
  /**
   * Holds the live database query, so a new query can cancel the previous one and onDbStatsLoaded
   * can end it once it has delivered.
   */
  private Subscription mLastDbSubscription = null;

  public static OverviewPopadsFragment newInstance() {
    return new OverviewPopadsFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_overview_popads,
                                     container, false);
    init(rootView);
    return rootView;
  }

  private void init(View rootView) {
    mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
    mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        loadStats();
      }
    });
    mTvStatEarningsLabel = (AppCompatTextView) rootView.findViewById(R.id.tv_stat_earnings_label);
    mTswStatEarnings = (TextSwitcher) rootView.findViewById(R.id.tsw_stat_earnings);
    mTswStatEarningsTotal = (TextSwitcher) rootView.findViewById(R.id.tsw_stat_earnings_total);
    // Each switcher gets a factory built on the same large info-block layout; the switcher needs
    // it to create the views it swaps between when text changes.
    mTswStatEarnings.setFactory(new TextSwitcherFactory(R.layout.view_text_info_block_large,
                                                        mTswStatEarnings));
    mTswStatEarningsTotal.setFactory(new TextSwitcherFactory(R.layout.view_text_info_block_large,
                                                             mTswStatEarningsTotal));
    mTswStatEarnings.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in));
    mTswStatEarnings.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_out));
    mTswStatEarningsTotal.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
                                                                      R.anim.scale_in));
    mTswStatEarningsTotal.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
                                                                       R.anim.scale_out));
    // initialize statistics date with current date
    mStatDate = new Date();
    // Shows the month label and zero amounts until a stored or fetched row arrives.
    setStatUiValuesDefault();
    populateData();
  }

  /**
   * mPopadStat is null in a new fragment, so the first call always queries the database; later
   * calls reuse the row if its month string parses to the same month as mStatDate.
   */
  private void populateData() {
    // if loaded date is different from requested date -> reload stats
    if(mPopadStat == null || !DateHelper.isSameMonth(DateHelper.dateFromMonthYear(mPopadStat.month),
                                                     mStatDate)) {
      loadStatsFromDb();
    } else {
      updateStatsUi();
    }
  }

  private void loadStatsFromDb() {
    String query = DbDataHelper.getQuery("popad_stat",
                                         "month = ? ");
    // The month is written with the same helper whose format populateData parses back from
    // mPopadStat.month, so the query and the month check agree.
    String selectionArgs[] = {DateHelper.dateToMonthYear(mStatDate)};
    // Cancels a query still running, so only one database result at a time can reach
    // onDbStatsLoaded.
    if(mLastDbSubscription != null && !mLastDbSubscription.isUnsubscribed()) {
      mLastDbSubscription.unsubscribe();
    }
    // The query runs on the io scheduler and its result is delivered on the main thread, because
    // onDbStatsLoaded updates views and may start a web request.
    mLastDbSubscription = mApplication.getDb()
                                      .createQuery("popad_stat", query,
                                                   selectionArgs)
                                      .map(DbDataHelper.MAP_POPAD_STATS)
                                      .subscribeOn(Schedulers.io())
                                      .observeOn(AndroidSchedulers.mainThread())
                                      .subscribe(list -> onDbStatsLoaded(list));
    mCompositeSubscription.add(mLastDbSubscription);
  }

  final void onDbStatsLoaded(List<PopadStat> popadStatList) {
    Timber.v("------- popad stats from DB ");
    // Stays 0 when the database has no row for the month, and 0 forces a web load below whatever
    // the rate limit says.
    long syncDate = 0;
    // if any stats returned from db -> get sync date and use as ref.
    // WS request, perform refresh only if data is older than 1h
    if(popadStatList.size() > 0) {
      // Only the first row is used; the query filters by month, so it is that month's stat.
      mPopadStat = popadStatList.get(0);
      syncDate = mPopadStat.syncDate;
      updateStatsUi();
    }
    // some rate limit logic
    boolean intervalPassed = (System.currentTimeMillis() - sLastWsRequestTime >=
                                     MIN_INTERVAL_MILLIS);
    // if data stored is too old and user currently at the current month's stat -> reload ws
    boolean dataIsOld = (System.currentTimeMillis() - syncDate) > MAX_OLD_MILLIS;
    // A row synced 90 min ago, for the current month, with the last web call 5 min ago, gives
    // dataIsOld and intervalPassed both true, so it loads. With the last call 1 min ago it does
    // not load, and past months never reload here once a row exists. With no row, syncDate is 0
    // and it loads at once.
    if((dataIsOld && (DateHelper.isSameMonth(new Date(), mStatDate) && intervalPassed)) ||
           syncDate == 0) {
      Timber.v("------- load popad stats from WS");
      loadStats();
    }
    // Ends the query after its first result, so this handler runs once for each loadStatsFromDb
    // call.
    mLastDbSubscription.unsubscribe();
  }

  /**
   * Also bound to pull-to-refresh, which calls it directly and so skips the age and interval
   * checks in onDbStatsLoaded.
   */
  private void loadStats() {
    HashMap<String, String> options = new HashMap<>();
    // The request covers the period starting at mStatDate, sent as an SQL date string and signed
    // with the user's auth by Parameters.getHmac.
    options.put("start", DateHelper.dateToSqlDate(mStatDate));
    // trigger refresh indicator
    mRefreshLayout.setRefreshing(true);
    // start ws request and monitor it in our CompositeSubscription
    mCompositeSubscription.add(
        AppObservable.bindFragment(OverviewPopadsFragment.this,
                                   RestClient.getApiService()
                                             .getPopadStats(Parameters.getHmac(options,
                                                                               mApplication.getAuth())))
                     .subscribe(new BaseWsHandle<WsResponse<PopadStat>>(getActivity()) {
                       @Override
                       public void onNext(WsResponse<PopadStat> response) {
                         // The base handler runs first, then the spinner is stopped whatever the
                         // response holds.
                         super.onNext(response);
                         mRefreshLayout.setRefreshing(false);
                         // The time is stamped on success and on error alike, so a failing service
                         // is also held off for MIN_INTERVAL_MILLIS by the automatic path.
                         sLastWsRequestTime = System.currentTimeMillis();
                         // With no data the values on screen stay as they are.
                         if(response.data != null) {
                           // Stores the fetched row so later visits can be served from the
                           // database.
                           DbDataHelper.savePopadStat(mApplication.getDb(), response.data);
                           mPopadStat = response.data;
                           updateStatsUi();
                         }
                       }

                       @Override
                       public void onError(Throwable e) {
                         super.onError(e);
                         mRefreshLayout.setRefreshing(false);
                         sLastWsRequestTime = System.currentTimeMillis();
                       }
                     }));
  }

  /**
   * Shows zeros when no row has been loaded, so the switchers never keep values from a missing
   * stat.
   */
  private void updateStatsUi() {
    if(mPopadStat != null) {
      setStatUiValues(mPopadStat.totalAmount, mPopadStat.grandTotalAmount);
    } else {
      setStatUiValuesDefault();
    }
  }

  /**
   * Earnings for the month go in the first switcher and the overall balance in the second; both
   * use the same currency format and 0.46 span factor as the zero defaults.
   */
  private void setStatUiValues(double earnings, double balance) {
    updateEarningsForMonthLabel();
    mTswStatEarnings.setText(Spannables.bottomFractionSpan(CurrencyHelper.formatCurrency5(
        earnings), 0.46f));
    mTswStatEarningsTotal.setText(Spannables.bottomFractionSpan(CurrencyHelper.formatCurrency5(
        balance), 0.46f));
  }

  private void setStatUiValuesDefault() {
    updateEarningsForMonthLabel();
    mTswStatEarnings.setText(Spannables.bottomFractionSpan(CurrencyHelper.formatCurrency5(0.0), 0.46f));
    mTswStatEarningsTotal.setText(Spannables.bottomFractionSpan(CurrencyHelper.formatCurrency5(0.0), 0.46f));
  }

  /**
   * The label is the earnings string, a line break, then mStatDate as month and year in the device
   * locale.
   */
  private void updateEarningsForMonthLabel() {
    String dateText = DateHelper.dateToMonthYear(mStatDate, Locale.getDefault());
    mTvStatEarningsLabel.setText(getString(R.string.earnings) + "\n" + dateText);
  }

  /**
   * Resetting the shared timestamp lets the next session's first automatic check request from the
   * web service at once, without waiting out a request from the previous session.
   */
  public static void logout() {
    sLastWsRequestTime = 0;
  }

}
