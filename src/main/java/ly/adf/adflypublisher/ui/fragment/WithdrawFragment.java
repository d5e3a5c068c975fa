/*
 * Shows a publisher's withdrawal summary: a pie chart of earnings by source with a tappable
 * legend, the total paid out, payment details and a button to request payment. When the view is
 * created, a cached Withdraw is shown at once if there is one, and a web-service load follows when
 * there is no cache entry or the entry is over 15 minutes old. Each successful load replaces
 * mWithdraw, repaints every view through populateViews and writes the data back to the disk cache.
 * Legend labels and chart slices share one index, and mLastActiveLabel keeps at most one label
 * checked, so selecting either side updates the other. A payment request asks for confirmation,
 * calls the service, marks the request locally and then reloads.
 */
package ly.adf.adflypublisher.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.crittercism.app.Crittercism;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.PercentFormatter;

import java.util.ArrayList;
import java.util.Locale;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.cache.AnnouncementsCache;
import ly.adf.adflypublisher.cache.WithdrawCache;
import ly.adf.adflypublisher.model.PieChartData;
import ly.adf.adflypublisher.model.Withdraw;
import ly.adf.adflypublisher.model.WithdrawPendingRequest;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.Parameters;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.ui.dialog.InfoDialog;
import ly.adf.adflypublisher.ui.widget.AspectLockedFrameLayout;
import ly.adf.adflypublisher.util.CurrencyHelper;
import ly.adf.adflypublisher.util.SimpleDiskCache;
import ly.adf.adflypublisher.util.Spannables;

import rx.android.app.AppObservable;

import timber.log.Timber;

public class WithdrawFragment extends BaseFragment implements OnChartValueSelectedListener {

	/**
	 * Current withdrawal data, from the disk cache or the web service. It stays null until one of
	 * them delivers, and emptyCheck uses it to choose between the empty text and the content.
	 */
	private Withdraw mWithdraw;

	// views
	private SwipeRefreshLayout mRefreshLayout;
	private AppCompatTextView mTvEmpty;
	private View mContainerContent;
	private PieChart mChart;
	/**
	 * Rebuilt by populateChart on each repaint. Entry i becomes slice i and legend label i.
	 */
	private ArrayList<PieChartData> mChartData = new ArrayList<>();
	/**
	 * Four colors, filled in init. Their order matches the four slices populateChart adds: links,
	 * pop ads, bonus, referrals.
	 */
	private ArrayList<Integer> mChartColors = new ArrayList<>();
	private AppCompatTextView mTvChartCenter;
	private AppCompatTextView mTvTotalPaidOut;
	private AppCompatTextView mTvPaymentProcessor;
	private AppCompatTextView mTvPaymentEmail;
	private AppCompatTextView mTvNextPayment;
	private LinearLayout mContainerLegend;
	/**
	 * Label clicked most recently. The legend click listener uses it to uncheck the previous
	 * label, and onNothingSelected uses it to clear the selection.
	 */
	private AppCompatCheckedTextView mLastActiveLabel;
	private AppCompatButton mBtnRequestPayment;

	public static WithdrawFragment newInstance() {
		return new WithdrawFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_withdraw, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		init(view);

		// A failed cache read is logged and treated like a miss: entry stays null, so the fetch
		// below runs.
		SimpleDiskCache.ObjectEntry entry = null;
		try {
			entry = WithdrawCache.getInstance(mApplication).get("withdraw", Withdraw.class);
		}
		catch (Exception e) {
			e.printStackTrace();
			Crittercism.logHandledException(e);
		}
		if (entry != null && entry.getObject() != null) {
			Timber.v("----- load from CACHEEE");
			mWithdraw = (Withdraw) entry.getObject();
			populateViews();
		}
		// 15 * 60 * 1000 ms is 15 minutes. An entry that exists but holds a null object and is
		// still fresh gets neither a repaint nor a fetch, so the empty text from init stays.
		if (entry == null || AnnouncementsCache.isOlderThan(entry, 15 * 60 * 1000l)) {
			Timber.v("----- load from WS");
			setRefreshingFix(true);
			loadWithdraw();
		}
	}

	private void init(View view) {
		AspectLockedFrameLayout aspectFL = (AspectLockedFrameLayout) view.findViewById(R.id.aspect_frame);
		// A ratio of 1 keeps the chart's frame square.
		aspectFL.setAspectRatio(1);

		mTvEmpty = (AppCompatTextView) view.findViewById(R.id.empty);
		mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		mTvChartCenter = (AppCompatTextView) view.findViewById(R.id.tv_chart_center);
		mTvTotalPaidOut = (AppCompatTextView) view.findViewById(R.id.tv_total_paid_out);
		mTvPaymentProcessor = (AppCompatTextView) view.findViewById(R.id.tv_payment_processor);
		mTvPaymentEmail = (AppCompatTextView) view.findViewById(R.id.tv_payment_email);
		mTvNextPayment = (AppCompatTextView) view.findViewById(R.id.tv_next_payment);
		mBtnRequestPayment = (AppCompatButton) view.findViewById(R.id.btn_request_payment);
		mContainerLegend = (LinearLayout) view.findViewById(R.id.container_legend);
		mContainerContent = view.findViewById(R.id.container_content);

		mChartColors.add(getResources().getColor(R.color.primary));
		mChartColors.add(getResources().getColor(R.color.alternative2));
		mChartColors.add(getResources().getColor(R.color.accent));
		mChartColors.add(getResources().getColor(R.color.alternative1));

		mChart = (PieChart) view.findViewById(R.id.chart);

		mBtnRequestPayment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks are ignored while the refresh indicator shows, which covers the first
				// load, a pull-to-refresh and the reload after a request.
				if (mRefreshLayout.isRefreshing()) {
					return;
				}
				final InfoDialog confirmDialog = InfoDialog.newInstance(getString(R.string.confirm_request_payment), null, getString(R.string.ok), getString(R.string.cancel));
				confirmDialog.show(getActivity().getSupportFragmentManager(), "confirm");
				confirmDialog.setDelegate(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Only the positive button sends the request. Cancel does nothing.
						if (Dialog.BUTTON_POSITIVE == which) {
							requestWithdraw();
						}
					}
				});
			}
		});

		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadWithdraw();
			}
		});

		initChart();
		// Nothing is loaded yet when this runs on a fresh view, so the empty text shows until
		// populateViews runs.
		emptyCheck();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The refresh layout is null if onPause runs before onViewCreated. Clearing the indicator
		// here keeps it from spinning when the fragment is next shown.
		if (mRefreshLayout != null) {
			mRefreshLayout.setRefreshing(false);
			mRefreshLayout.destroyDrawingCache();
			mRefreshLayout.clearAnimation();
		}
	}

	/**
	 * Tints the drawable with SRC_IN, so its opaque pixels take the given color and its shape is
	 * kept. The drawable is mutated first, so other drawables of the same resource keep their tint.
	 */
	public Drawable getTintedDrawable(Resources resources, @DrawableRes int res, int color) {
		Drawable drawable = resources.getDrawable(res).mutate();
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	/**
	 * The call is signed with an HMAC of no parameters plus the stored auth, and bindFragment ties
	 * delivery to this fragment. Adding it to the composite subscription lets the base fragment
	 * hold it.
	 */
	private void loadWithdraw() {
		mCompositeSubscription.add(
				AppObservable.bindFragment(this,
						RestClient.getApiService().withdraw(Parameters.getHmac(null, mApplication.getAuth())))
						.subscribe(new BaseWsHandle<WsResponse<Withdraw>>(getActivity()) {
									@Override
									public void onNext(WsResponse<Withdraw> wsResponse) {
										super.onNext(wsResponse);
										// Data that is null leaves the views and cache as they
										// are, but the indicator is still turned off below.
										if (wsResponse != null && wsResponse.data != null) {
											mWithdraw = wsResponse.data;
											populateViews();

											try {
												// Written under the same "withdraw" key that
												// onViewCreated reads, so the next view creation can
												// show it without a fetch. A failed write is only
												// logged.
												WithdrawCache.getInstance(mApplication.getApplicationContext()).put("withdraw", wsResponse.data);
											}
											catch (Exception e) {
												Crittercism.logHandledException(e);
												e.printStackTrace();
											}
										}
										setRefreshingFix(false);
									}

									@Override
									public void onError(Throwable e) {
										super.onError(e);
										setRefreshingFix(false);
									}
								}
						));
	}

	/**
	 * A success shows a confirmation and reloads. An error gets only the base handler's treatment,
	 * since no indicator was turned on for this call.
	 */
	private void requestWithdraw() {
		mCompositeSubscription.add(
				AppObservable.bindFragment(this,
						RestClient.getApiService().requestWithdraw(Parameters.getHmac(null, mApplication.getAuth())))
						.subscribe(new BaseWsHandle<WsResponse<WithdrawPendingRequest>>(getActivity()) {
									@Override
									public void onNext(WsResponse<WithdrawPendingRequest> wsResponse) {
										super.onNext(wsResponse);
										if (wsResponse != null && wsResponse.data != null) {
											InfoDialog information = InfoDialog.newInstance(null, getString(R.string.payment_requested));
											information.show(getActivity().getSupportFragmentManager(), "Info");

											// Setting the flag before updateRequestButton disables
											// the button at once, without waiting for the reload.
											// The reload's response then replaces mWithdraw as a
											// whole.
											mWithdraw.withdrawRequested = true;
											// The indicator goes on before the reload so that
											// further button clicks are ignored until it ends.
											setRefreshingFix(true);
											loadWithdraw();
											updateRequestButton();
										}
									}

									@Override
									public void onError(Throwable e) {
										super.onError(e);
									}
								}
						));
	}

	private void initChart() {
		mChart.setNoDataText("");
		mChart.setUsePercentValues(true);
		mChart.setDescription("");
		mChart.setDragDecelerationFrictionCoef(0.95f);
		mChart.setDrawHoleEnabled(true);
		mChart.setHoleColorTransparent(true);
		mChart.setTransparentCircleColor(Color.WHITE);
		// The hole takes 58% of the radius and the translucent ring 61%, so the ring shows as a
		// thin band around the hole.
		mChart.setHoleRadius(58);
		mChart.setTransparentCircleRadius(61);
		mChart.setRotationAngle(0);
		mChart.setRotationEnabled(false);
		mChart.setDrawSliceText(false);

		mChart.setOnChartValueSelectedListener(this);
		mChart.setDrawCenterText(false);
		// Slice text and the built-in legend are off because mContainerLegend holds a custom
		// legend instead.
		mChart.getLegend().setEnabled(false);
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		if (e == null) {
			return;
		}
		// Label i was added for entry i, so the slice's x-index finds its own label. For example,
		// tapping slice 2 clicks label 2, which checks it and calls highlightValue(2, 0).
		View labelView = mContainerLegend.getChildAt(e.getXIndex());
		if (labelView != null && labelView instanceof CheckedTextView) {
			labelView.performClick();
		}
	}

	@Override
	public void onNothingSelected() {
		// Clicking the last active label, when it is checked, unchecks it and clears the chart
		// highlight. An unchecked label stays as it is.
		if (mLastActiveLabel != null && mLastActiveLabel.isChecked()) {
			mLastActiveLabel.performClick();
		}
	}

	private void setChartData(ArrayList<PieChartData> chartData, double totalAmount) {
		ArrayList<Entry> entries = new ArrayList<Entry>();

		for (int i = 0; i < chartData.size(); i++) {
			// The x-index i is how slices, legend labels and label tags are matched to each other.
			entries.add(new Entry((float) chartData.get(i).value, i));
		}

		ArrayList<String> xVals = new ArrayList<String>();

		for (int i = 0; i < chartData.size(); i++) {
			// Empty names, one per entry, because slice text is not drawn.
			xVals.add("");
		}

		// create a dataset
		PieDataSet dataSet = new PieDataSet(entries, "");
		dataSet.setColors(mChartColors);
		dataSet.setSelectionShift(8f);

		// instantiate pie data object now
		PieData data = new PieData(xVals, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(11f);
		data.setValueTextColor(Color.WHITE);
		data.setDrawValues(false);

		mChart.setData(data);
		// The highlight is cleared because the legend is rebuilt next with every label unchecked.
		mChart.highlightValues(null);
		populateLegend(chartData);
		populateChartCenter(totalAmount);
	}

	private void populateLegend(ArrayList<PieChartData> chartData) {
		mContainerLegend.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < chartData.size(); i++) {
			AppCompatCheckedTextView label = (AppCompatCheckedTextView) inflater.inflate(R.layout.view_pie_chart_label, mContainerLegend, false);
			label.setText(chartData.get(i).name);
			label.setOnClickListener(mOnLegendItemClick);
			// This equals i % size. With four colors, i = 5 gives color 1, so the label's swatch
			// matches the slice color that setColors assigns.
			int colorIndex = (i < mChartColors.size() ? i : i % mChartColors.size());
			label.setCompoundDrawablesWithIntrinsicBounds(getTintedDrawable(getResources(), R.drawable.rect_check_selector, mChartColors.get(colorIndex)), null, null, null);
			// The tag carries the slice index that the click listener passes to highlightValue.
			label.setTag(i);
			mContainerLegend.addView(label);
		}
	}

	private void populateChartCenter(double value) {
		String formattedValue = CurrencyHelper.formatCurrency2(value);
		// The amount is formatted with two decimals, inserted into the label, and the whole text
		// is uppercased. The amount itself is then given 1.8 times the text size.
		String totalEarnings = String.format(getString(R.string.all_available_earnings_value), formattedValue).toUpperCase(Locale.getDefault());
		mTvChartCenter.setText(Spannables.sizeSpan(totalEarnings, formattedValue, 1.8f));
	}

	private void populateChart() {
		mChartData = new ArrayList<PieChartData>();
		double linksValue = mWithdraw.withdrawal.revenue;
		mChartData.add(new PieChartData(String.format(getString(R.string.total_earned_links_value), CurrencyHelper.formatCurrency5(linksValue)), linksValue));

		double popAdsValue = mWithdraw.withdrawal.popup;
		mChartData.add(new PieChartData(String.format(getString(R.string.total_earned_popads_value), CurrencyHelper.formatCurrency5(popAdsValue)), popAdsValue));

		double bonusValue = mWithdraw.withdrawal.bonus;
		mChartData.add(new PieChartData(String.format(getString(R.string.total_earned_bonus_value), CurrencyHelper.formatCurrency5(bonusValue)), bonusValue));

		double referralsValue = mWithdraw.withdrawal.ref;
		mChartData.add(new PieChartData(String.format(getString(R.string.total_earned_referrals_value), CurrencyHelper.formatCurrency5(referralsValue)), referralsValue));

		// The center shows withdrawal.total as given, not the sum of the four slices. Slice labels
		// use five-decimal formatting.
		setChartData(mChartData, mWithdraw.withdrawal.total);
	}

	private void populateViews() {
		// Runs before the null check so that the empty text is shown correctly even when there is
		// nothing to draw.
		emptyCheck();
		if (mWithdraw == null) {
			return;
		}
		populateChart();

		String totalPaidOutFormatted = getString(
				R.string.total_paid_out_value,
				CurrencyHelper.formatCurrency2(mWithdraw.withdrawal.withdrawn)
		).toUpperCase(Locale.getDefault());
		mTvTotalPaidOut.setText(totalPaidOutFormatted);
		mTvPaymentProcessor.setText(mWithdraw.paymentProcessor);
		mTvPaymentEmail.setText(mWithdraw.paymentEmail);
		mTvNextPayment.setText(mWithdraw.day);
		updateRequestButton();
	}

	private void updateRequestButton() {
		if (mWithdraw != null) {
			// The button shows only when instant pay is enabled and the account is eligible. It is
			// hidden in every other case.
			boolean allowRequestWithdraw = mWithdraw.instantPayEnabled && mWithdraw.instantPayEligible.instantPayEligible;
			if (allowRequestWithdraw) {
				mBtnRequestPayment.setVisibility(View.VISIBLE);
				if (mWithdraw.withdrawRequested) {
					mBtnRequestPayment.setEnabled(false);
					mBtnRequestPayment.setText(getString(R.string.payment_requested));
				}
				else {
					mBtnRequestPayment.setEnabled(true);
					mBtnRequestPayment.setText(getString(R.string.request_payment));
				}
			}
			else {
				mBtnRequestPayment.setVisibility(View.GONE);
			}
		}
	}

	private void emptyCheck() {
		if (mWithdraw == null) {
			mTvEmpty.setVisibility(View.VISIBLE);
			mContainerContent.setVisibility(View.GONE);
		}
		else {
			mTvEmpty.setVisibility(View.GONE);
			mContainerContent.setVisibility(View.VISIBLE);
		}
	}

	private void setRefreshingFix(final boolean isRefreshing) {
		// Posting the change defers it until the layout has been attached, so a call made during
		// onViewCreated still shows the indicator.
		mRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.setRefreshing(isRefreshing);
			}
		});
	}
	private View.OnClickListener mOnLegendItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view instanceof AppCompatCheckedTextView) {
				AppCompatCheckedTextView label = (AppCompatCheckedTextView) view;
				// The label's checked state is toggled, and bold type marks the checked label.
				label.setChecked(!label.isChecked());
				if (label.isChecked()) {
					label.setTypeface(null, Typeface.BOLD);
				}
				else {
					label.setTypeface(null, Typeface.NORMAL);
				}
				// Only one label is checked at a time, so checking a new label unchecks the
				// previous one.
				if (mLastActiveLabel != null && mLastActiveLabel != label) {
					mLastActiveLabel.setChecked(false);
					mLastActiveLabel.setTypeface(null, Typeface.NORMAL);
				}
				mLastActiveLabel = label;
				if (label.isChecked()) {
					mChart.highlightValue((Integer) label.getTag(), 0);
				}
				else {
					// An x-index of -1 clears the chart highlight when the label has been
					// unchecked.
					mChart.highlightValue(-1, 0);
				}
			}
		}
	};
}
