/*
 * Shows a publisher's view and earnings totals for a chosen day or month, and offers a box that
 * shortens a URL. A tab click or month pick sets mStatDate through activateTab. processActiveTab
 * then reuses the cached mPublisherStat if it covers the same month; otherwise loadStatsFromDb
 * reads that month's row and may call loadStats, whose web-service reply is saved to the database
 * and shown by updateStatsUi. The shrink controls switch between an editable mode and a read-only
 * mode that shows the result. sLastWsRequestTime is static, so the request throttle is shared by
 * every instance until logout clears it.
 */
package ly.adf.adflypublisher.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.bus.event.PublisherStatsLoadedEvent;
import ly.adf.adflypublisher.db.DbDataHelper;
import ly.adf.adflypublisher.model.PublisherStat;
import ly.adf.adflypublisher.model.PublisherStatData;
import ly.adf.adflypublisher.model.ShortDomain;
import ly.adf.adflypublisher.model.UrlShort;
import ly.adf.adflypublisher.prefs.AppPrefs;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.Parameters;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.ui.adapter.TextSwitcherFactory;
import ly.adf.adflypublisher.ui.dialog.ChooseShrinkDomainDialog;
import ly.adf.adflypublisher.ui.dialog.InfoDialog;
import ly.adf.adflypublisher.ui.dialog.MonthYearDialog;
import ly.adf.adflypublisher.util.CurrencyHelper;
import ly.adf.adflypublisher.util.DateHelper;
import ly.adf.adflypublisher.util.Spannables;
import ly.adf.adflypublisher.util.Utils;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class OverviewLinksFragment extends BaseFragment implements MonthYearDialog.DialogMonthYearCallbacks {
	private SwipeRefreshLayout mRefreshLayout;
	private TextSwitcher mTswStatViews, mTswStatEarnings;
	private AppCompatTextView mTvStatEarningsLabel, mTvStatViewsLabel;
	AppCompatEditText mEtShrink;
	AppCompatButton mBtnChooseShrinkDomain;
	private AppCompatButton mBtnShrink, mBtnShrinkCopy, mBtnShrinkMore;
	private AppCompatRadioButton mTabToday, mTabYesterday, mTabMonth, mTabAllTime;
	private AppCompatRadioButton mTabActive;
	private PublisherStat mPublisherStat;
	ShortDomain mSelectedShortDomain;
	private Date mStatDate;
	/**
	 * Time of the last stats web reply, whether it succeeded or failed. It starts at 0, so the
	 * first interval check always passes.
	 */
	private static long sLastWsRequestTime;
	/**
	 * 60000 ms: the least gap between automatic web reloads while the current month is shown.
	 */
	private static final int MIN_INTERVAL_MILLIS = 1000 * 60;
	// force load from WS after 3600sec. since last loading 
	private static final int MAX_OLD_MILLIS = 1000 * 60 * 60;



	public static OverviewLinksFragment newInstance() {
		return new OverviewLinksFragment();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = 
			inflater.inflate(R.layout.fragment_overview_links, container, false);

		// Every view field and listener is bound here, before the view is returned.
		init(view);
		return view;
	}


	private void init(View view) {
		mRefreshLayout = 
			(SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		// Pull-to-refresh goes straight to the web service and skips both the database and the
		// MIN_INTERVAL_MILLIS throttle.
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadStats();
			}
		});

		mTvStatEarningsLabel = 
			(AppCompatTextView) view.findViewById(R.id.tv_stat_earnings_label);
		mTvStatViewsLabel = 
			(AppCompatTextView) view.findViewById(R.id.tv_stat_views_label);
		
		mTswStatViews = (TextSwitcher) view.findViewById(R.id.tsw_stat_views);
		mTswStatEarnings = (TextSwitcher) view.findViewById(R.id.tsw_stat_earnings);

		mTswStatViews.setFactory(new TextSwitcherFactory(
				R.layout.view_text_info_block_large, mTswStatViews));
		mTswStatEarnings.setFactory(new TextSwitcherFactory(
				R.layout.view_text_info_block_large, mTswStatEarnings));
		mTswStatViews.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in));
		mTswStatViews.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_out));
		mTswStatEarnings.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in));
		mTswStatEarnings.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_out));

		mEtShrink = (AppCompatEditText) view.findViewById(R.id.et_shrink);
		mBtnShrink = (AppCompatButton) view.findViewById(R.id.btn_shrink);
		mBtnShrinkCopy = (AppCompatButton) view.findViewById(R.id.btn_shrink_copy);
		mBtnShrinkMore = (AppCompatButton) view.findViewById(R.id.btn_shrink_more);
		mBtnChooseShrinkDomain = (AppCompatButton) view.findViewById(R.id.btn_choose_shrink_domain);

		mBtnShrink.setOnClickListener(mShrinkControlsClick);
		mBtnShrinkCopy.setOnClickListener(mShrinkControlsClick);
		mBtnShrinkMore.setOnClickListener(mShrinkControlsClick);
		mBtnChooseShrinkDomain.setOnClickListener(mShrinkControlsClick);
		
		// With no saved domain, or one with an empty name, a built-in default domain is used. That
		// default is only held in memory and is not written to prefs.
		mSelectedShortDomain = AppPrefs.getLastShortDomainUsed(getContext());
		if(mSelectedShortDomain == null || 
				TextUtils.isEmpty(mSelectedShortDomain.domainName)) {
			mBtnChooseShrinkDomain.setText("adf.ly");
			mSelectedShortDomain = new ShortDomain();
			mSelectedShortDomain.domainName = "adf.ly";
		}
		else {
			mBtnChooseShrinkDomain.setText(mSelectedShortDomain.domainName);
		}
		
		// Only ACTION_DOWN of Enter starts a shrink, so one key press sends one request. Returning
		// true consumes the event, so the field does not also handle it.
		mEtShrink.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN && 
						keyCode == KeyEvent.KEYCODE_ENTER) {
					processShrink();
					return true;
				} 
				else {
					return false;
				}
			}
		});

		mTabToday = (AppCompatRadioButton) view.findViewById(R.id.tab_today);
		mTabYesterday = (AppCompatRadioButton) view.findViewById(R.id.tab_yesterday);
		mTabMonth = (AppCompatRadioButton) view.findViewById(R.id.tab_month);
		mTabAllTime = (AppCompatRadioButton) view.findViewById(R.id.tab_all_time);

		// mStatDate must be set before activating the month tab, because that case formats
		// mStatDate and does not reset it.
		mStatDate = new Date();
		activateTab(mTabMonth.getId());
		processActiveTab();

		mTabToday.setOnClickListener(mTabsClick);
		mTabYesterday.setOnClickListener(mTabsClick);
		mTabMonth.setOnClickListener(mTabsClick);
		mTabAllTime.setOnClickListener(mTabsClick);

		hideSoftKeyboard();
	}



	/**
	 * Only logs; the values shown here come from the database query and the web calls below.
	 */
	@Subscribe
	public void onPublisherStatsLoaded(PublisherStatsLoadedEvent event) {
		Timber.v("------- publisher stats loaded!!!");
	}


	/**
	 * Checks the tab, records it in mTabActive and rewrites both labels. Every case except the
	 * month tab also resets mStatDate. The month tab's text is first put back to the generic word,
	 * so only the month case shows a date on it. Example: on the 1st of a month, yesterday's date
	 * falls in the previous month.
	 */
	private void activateTab(int tabId) {
		mTabMonth.setText(getString(R.string.month));

		switch(tabId) {
			case R.id.tab_all_time:
				mTabAllTime.setChecked(true);
				mTabActive = mTabAllTime;
				mStatDate = new Date();
				mTvStatEarningsLabel.setText(getString(R.string.earnings)+ 
						"\n" + mTabActive.getText());
				mTvStatViewsLabel.setText(getString(R.string.views)+ 
						"\n" + mTabActive.getText());
				break;	

			case R.id.tab_month:
				mTabMonth.setChecked(true);

				mTabActive = mTabMonth;
				mTabActive.setText(DateHelper.dateToMonthShortYear(mStatDate, Locale.getDefault()));

				String dateText = DateHelper.dateToMonthYear(mStatDate, Locale.getDefault());

				mTvStatEarningsLabel.setText(getString(R.string.earnings)+ "\n" + dateText);
				mTvStatViewsLabel.setText(getString(R.string.views)+ "\n" + dateText);
				break;

			case R.id.tab_yesterday:
				mTabYesterday.setChecked(true);
				mTabActive = mTabYesterday;
				mStatDate = DateHelper.addDays(new Date(), - 1);

				mTvStatEarningsLabel.setText(getString(R.string.earnings)+ 
						"\n" + mTabActive.getText());
				mTvStatViewsLabel.setText(getString(R.string.views)+ 
						"\n" + mTabActive.getText());
				break;

			default:
				mTabToday.setChecked(true);
				mTabActive = mTabToday;
				mStatDate = new Date();

				mTvStatEarningsLabel.setText(getString(R.string.earnings)+ 
						"\n" + mTabActive.getText());
				mTvStatViewsLabel.setText(getString(R.string.views)+ 
						"\n" + mTabActive.getText());
				break;			
		}
	}


	/**
	 * A cache hit needs only the same month. Today and yesterday in one month therefore share one
	 * row, and updateStatsUi picks the day out of it.
	 */
	private void processActiveTab() {
		if(mPublisherStat != null && 
				DateHelper.isSameMonth(DateHelper.dateFromMonthYear(mPublisherStat.month), 
						mStatDate)) {

			updateStatsUi();
		}
		else loadStatsFromDb();
	}


	/**
	 * An empty field does nothing. The url and the chosen domain are signed with the auth through
	 * getHmac. On success the first result's shortUrl replaces the text and the controls lock; a
	 * null or empty list leaves the field as it was.
	 */
	final void processShrink() {
		String url = mEtShrink.getText().toString();
		if(!TextUtils.isEmpty(url)) {
			Map<String, String> paramsMap = Parameters.get(null, mApplication.getAuth());
			paramsMap.put("url", url);
			paramsMap.put("domain", mSelectedShortDomain.domainName);

			// The subscription goes into the base class's mCompositeSubscription, bound to this
			// fragment through AppObservable.bindFragment.
			mCompositeSubscription.add(
					AppObservable.bindFragment(
							this,
							RestClient.getApiService().
									shorten(Parameters.getHmac(paramsMap, mApplication.getAuth())))
							.subscribe(new BaseWsHandle<WsResponse<ArrayList<UrlShort>>>(getActivity()) {

								@Override
								public void onNext(WsResponse<ArrayList<UrlShort>> response) {
									super.onNext(response);
									if(response.data != null && response.data.size() > 0) {
										mEtShrink.setText(response.data.get(0).shortUrl);
										shrinkControlsModeReadonly();
									}
								}

								@Override
								public void onError(Throwable error) {
									super.onError(error);
									BaseWsHandle.showMessageIfIntervalOk(getActivity(),
											getString(R.string.network_error));
								}		
							}));
		}
	}


	private View.OnClickListener mShrinkControlsClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			switch(view.getId()) {
				case R.id.btn_shrink:
					processShrink();
					break;

				case R.id.btn_shrink_copy:
					// Copies the shown short URL, then falls into the next case.
					Utils.copyToClipboard(
							"url",
							mEtShrink.getText().toString(), 
							getActivity());
					// fall through: after copying, reset the controls

				case R.id.btn_shrink_more:
					mEtShrink.setText("");
					shrinkControlsModeNormal();
					break;

				// The choice updates the button, prefs and mSelectedShortDomain. It applies only
				// to the next shrink, and a URL already shortened is not redone.
				case R.id.btn_choose_shrink_domain:
					ChooseShrinkDomainDialog dialog = ChooseShrinkDomainDialog.newInstance();
					dialog.setCallbacks(new ChooseShrinkDomainDialog.Callbacks() {
						@Override
						public void onItemClick(ShortDomain shortDomain) {
							mBtnChooseShrinkDomain.setText(shortDomain.domainName);
							AppPrefs.setLastShortDomainUsed(getContext(), shortDomain);
							OverviewLinksFragment.this.mSelectedShortDomain = shortDomain;
						}
					});
					dialog.show(getFragmentManager(), ChooseShrinkDomainDialog.TAG);
					break;
			}
		}
	};


	/**
	 * Disabling the field keeps the user from editing the result. Copy or "more" brings back
	 * normal mode.
	 */
	private void shrinkControlsModeReadonly() {
		mBtnShrink.setVisibility(View.GONE);
		mBtnShrinkCopy.setVisibility(View.VISIBLE);
		mBtnShrinkMore.setVisibility(View.VISIBLE);
		mEtShrink.setEnabled(false);
	}


	final void shrinkControlsModeNormal() {
		mBtnShrink.setVisibility(View.VISIBLE);
		mBtnShrinkCopy.setVisibility(View.GONE);
		mBtnShrinkMore.setVisibility(View.GONE);
		mEtShrink.setEnabled(true);
	}


	/**
	 * Holds the running month query so that a newer query can cancel it.
	 */
	private Subscription mLastDbSubscription = null;
	private void loadStatsFromDb() {
		String query = DbDataHelper.getQuery("publisher_stat", "month = ? ");
		// The month key is built from mStatDate, so every day in a month maps to the same row.
		String[] args = new String[] { DateHelper.dateToMonthYear(mStatDate) };

		// cancel a previous query that is still running
		if(mLastDbSubscription != null && !mLastDbSubscription.isUnsubscribed())
			mLastDbSubscription.unsubscribe();

		mLastDbSubscription = mApplication.getDb()
				.createQuery("publisher_stat", query, args)
				.map(DbDataHelper.MAP_PUBLISHER_STATS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<PublisherStat>>() {

					@Override
					public void call(List<PublisherStat> statList) {
						Timber.v("------- publisher stats from DB ");

						long syncDate = 0;
						// An empty list drops the previous month's row and shows zeros until the
						// web service answers; syncDate stays 0, which forces the network load below.
						if(statList.size() > 0) {
							mPublisherStat = statList.get(0);
							syncDate = mPublisherStat.syncDate;
							updateStatsUi();
						}
						else {
							mPublisherStat = null;
							setStatUiValuesDefault();
						}

						// The web load needs a row older than MAX_OLD_MILLIS, and either the
						// current month with the interval passed, or no row at all. Example: a row
						// synced 90 minutes ago for a past month is not reloaded. The current
						// month with the last request 30 s ago is not reloaded either. A missing
						// row always loads.
						boolean intervalPassed = 
								System.currentTimeMillis() - sLastWsRequestTime >= MIN_INTERVAL_MILLIS;
						if((System.currentTimeMillis() - syncDate > MAX_OLD_MILLIS) &&
								((DateHelper.isSameMonth(new Date(), mStatDate) && intervalPassed) ||
								syncDate == 0)) {
							Timber.v("------- load publisher stats from WS");
							loadStats();
						}

						// Only the first result is handled here. A web reply shows itself through
						// updateStatsUi rather than through this query.
						mLastDbSubscription.unsubscribe();
					}
				});

		mCompositeSubscription.add(mLastDbSubscription);
	}


	/**
	 * Sends mStatDate as an SQL date and shows the spinner. Both success and error stop the
	 * spinner and stamp sLastWsRequestTime, so a failing request still starts the throttle.
	 */
	private void loadStats() {
		HashMap<String, String> parmMap = new HashMap<>();
		parmMap.put("date", DateHelper.dateToSqlDate(mStatDate));

		mRefreshLayout.setRefreshing(true);
		mCompositeSubscription.add(
				AppObservable.bindFragment(
						this,
						RestClient.getApiService().
								getPublisherStats(Parameters.getHmac(parmMap, mApplication.getAuth())))
						.subscribe(new BaseWsHandle<WsResponse<PublisherStat>>(getActivity()) {

							@Override
							public void onNext(WsResponse<PublisherStat> response) {
								super.onNext(response);

								mRefreshLayout.setRefreshing(false);
								sLastWsRequestTime = System.currentTimeMillis();

								// Null data leaves the previous values on screen and writes
								// nothing to the database.
								if(response.data != null) {
									DbDataHelper.savePublisherStat(mApplication.getDb(), response.data);
									mPublisherStat = response.data;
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
	 * The radio button is already checked when onClick runs, so each early return re-checks
	 * mTabActive to undo the visual change.
	 */
	private View.OnClickListener mTabsClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// The all-time tab never switches here; it only explains that it is disabled.
			if(view.getId() == R.id.tab_all_time) {
				mTabActive.setChecked(true);
				InfoDialog dialog = InfoDialog.newInstance(null,
						getString(R.string.all_time_stats_disabled));
				dialog.show(getFragmentManager(), "info");
				return;
			}

			// Switching is refused during a load. Otherwise a reply for the old mStatDate would
			// land in mPublisherStat under a new tab.
			if(mRefreshLayout.isRefreshing()) {
				mTabActive.setChecked(true);
				return;
			}

			// The month tab only opens the picker; the switch itself happens in onDateSet.
			if(view.getId() == R.id.tab_month) {
				mTabActive.setChecked(true);
				showDateDialog(mStatDate);
				return;
			} 

			activateTab(view.getId());
			processActiveTab();
		}
	};


	/**
	 * The month tab shows getForAllDays totals. Today and yesterday show getForDay for mStatDate's
	 * day of month, and all-time shows visitors and earned. Missing entries show zeros.
	 */
	private void updateStatsUi() {
		if(mPublisherStat == null) return;

		switch(mTabActive.getId()) {
			case R.id.tab_month:
				PublisherStatData valueAll = mPublisherStat.getForAllDays();
				if(valueAll != null) {
					setStatUiValues(valueAll.views, valueAll.earnings);
				}
				else setStatUiValuesDefault();
				break;

			case R.id.tab_yesterday:
			// default sits among the cases and shares this branch, so the today tab uses the
			// per-day lookup too.
			default:
				PublisherStatData valueDay = 
						mPublisherStat.getForDay(DateHelper.getDayOfMonth(mStatDate));

				if(valueDay != null) {
					setStatUiValues(valueDay.views, valueDay.earnings);
				}
				else setStatUiValuesDefault();
				break;

			case R.id.tab_all_time:
				setStatUiValues(mPublisherStat.visitors, mPublisherStat.earned);
				break;
		}
	}


	/**
	 * Views are shown as a plain number. Earnings go through formatCurrency5, then
	 * bottomFractionSpan with factor .46.
	 */
	private void setStatUiValues(long views, double earnings) {
		mTswStatViews.setText(views + "");
		mTswStatEarnings.setText(Spannables.bottomFractionSpan(
				CurrencyHelper.formatCurrency5(earnings), .46f));
	}


	/**
	 * Used when the month has no row or the day has no entry.
	 */
	private void setStatUiValuesDefault() {
		mTswStatViews.setText("0");
		mTswStatEarnings.setText(Spannables.bottomFractionSpan(
				CurrencyHelper.formatCurrency5(0.0), .46f));
	}


	/**
	 * Registers this fragment as the delegate, so the picked date comes back through onDateSet.
	 */
	private void showDateDialog(Date currentDate) {
		MonthYearDialog dialog = MonthYearDialog.newInstance(currentDate, null);
		dialog.setDelegate(OverviewLinksFragment.this);
		dialog.show(getActivity().getSupportFragmentManager(), "date_dialog");
	}


	@Override
	public void onDateSet(Date date, Object tag) {
		Date now = new Date();
		// The current month or any earlier date is accepted. A later month is rejected with a
		// toast and mStatDate stays unchanged; a later day of the current month is still accepted
		// because isSameMonth is true.
		if(DateHelper.isSameMonth(date, now) || date.before(now)) {
			mStatDate = date;
			// update stats
			activateTab(R.id.tab_month);
			processActiveTab();
		}
		else {
			Toast.makeText(getActivity(), getString(R.string.future_date), Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Clears the shared throttle, so the next check on this class's screens can load from the web
	 * at once.
	 */
	public static void logout() {
		sLastWsRequestTime = 0;
	}
}
