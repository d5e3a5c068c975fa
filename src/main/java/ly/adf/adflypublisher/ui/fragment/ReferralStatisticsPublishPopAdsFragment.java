/*
 * Lists publisher or pop-ad referral statistics, chosen by a type argument, and passes their
 * totals to the hosting activity. newInstance stores the options map and the type, and
 * onCreateView copies the map, sets up the list and calls loadData. Swipe refresh calls loadData
 * again. loadData picks the endpoint by type and keeps the grand referral count and the matching
 * commission total. The totals reach ReferralStatisticsActivity when a response arrives while the
 * page is visible, or when the page becomes visible. onDestroy cancels the tracked requests.
 */
package ly.adf.adflypublisher.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.model.PublishPopAdsReferralStatistics;
import ly.adf.adflypublisher.model.ReferralsStatistics;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.Parameters;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.ui.activity.ReferralStatisticsActivity;
import ly.adf.adflypublisher.ui.adapter.PublishPopAdsReferralsStatisticsAdapter;

import rx.android.app.AppObservable;

public class ReferralStatisticsPublishPopAdsFragment extends BaseFragment {

  /**
   * The two type values loadData handles, each with its own endpoint and commission field.
   */
  public static final int PUBLISH = 1;
  public static final int POP_ADS = 2;

  private Map<String, String> options;
  private RecyclerView mRecyclerView;
  private PublishPopAdsReferralsStatisticsAdapter adapter;
  private SwipeRefreshLayout mRefreshLayout;
  /**
   * Both totals are null until the first response for the chosen type arrives.
   */
  private Float mTotalEarnedReferrals;
  private Integer mTotalReferrals;
  private boolean isFramentVisible;
  /**
   * Read once in onCreateView and used by every loadData call, including refreshes.
   */
  private int type;

  public static ReferralStatisticsPublishPopAdsFragment newInstance(Map<String, String> options, int type) {
    Bundle args = new Bundle();
    // The cast is needed to store the map as a Serializable, so callers must pass a HashMap.
    args.putSerializable("statistics_options_map", (HashMap) options);
    args.putInt("statistics_screen_type", type);
    ReferralStatisticsPublishPopAdsFragment fragment = new ReferralStatisticsPublishPopAdsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.referral_statistics_publish_pop_ads, container, false);
    mRecyclerView = (RecyclerView) view.findViewById(R.id.publish_pop_ads_referral_statistics_rv);
    mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.statistics_refresh_layout);
    adapter = new PublishPopAdsReferralsStatisticsAdapter(new ArrayList<>());
    mRecyclerView.setAdapter(adapter);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    mRecyclerView.addItemDecoration(new PublishPopAdsReferralsStatisticsAdapter
                                                .SimpleDividerItemDecoration(getContext()));
    // Cast to HashMap to match what newInstance stores, and copied: the pages share one map, which
    // Retrofit reads on its own thread while the next page signs. A missing type reads as 0 and
    // loads nothing.
    options = new HashMap<>((HashMap) getArguments().getSerializable("statistics_options_map"));
    // getInt returns 0 when the key is absent.
    type = getArguments().getInt("statistics_screen_type");
    // The first load starts while the view is being built, before the refresh listener is set.
    loadData();

    mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        if (mRefreshLayout != null) {
          loadData();
        }
      }
    });

    return view;
  }

  private void loadData() {
    // The spinner is turned on through the view's queue because the view is still being created on
    // the first call; with any other type it stays on, since no request runs to stop it.
    mRefreshLayout.post(new Runnable() {
      @Override
      public void run() {
        mRefreshLayout.setRefreshing(true);
      }
    });
    // The two branches differ only in the endpoint called and the commission field read from the
    // response.
    if(PUBLISH == type) {
      // Drops any "_hash" entry left in this reused map, so it is not part of the options signed
      // for this request.
      options.remove("_hash");
      mCompositeSubscription.add(
          AppObservable.bindFragment(ReferralStatisticsPublishPopAdsFragment.this,
                                     RestClient.getApiService()
                                               .getPublishStatistics(Parameters.getHmac(options,
                                                                                          mApplication.getAuth())))
                       .subscribe(new BaseWsHandle<WsResponse<ReferralsStatistics<PublishPopAdsReferralStatistics>>>(getContext()) {
                            @Override
                            public void onNext(WsResponse<ReferralsStatistics<PublishPopAdsReferralStatistics>> response) {
                              super.onNext(response);
                              // The publisher commission total goes with the shared referral
                              // count.
                              mTotalEarnedReferrals = response.data.grandTotalPublisherReferralsCommission;
                              mTotalReferrals = response.data.grandTotalReferralsCount;
                              // Only the visible page updates the activity, so a hidden page does
                              // not overwrite the totals on screen.
                              if(isFramentVisible) {
                                setUserReferrals();
                              }
                              adapter.addAll(response.data);
                              mRefreshLayout.post(() -> mRefreshLayout.setRefreshing(false));
                            }

                            @Override
                            public void onError(Throwable e) {
                              super.onError(e);
                              // On error the spinner is stopped and the list and totals keep their
                              // previous values.
                              mRefreshLayout.post(() -> mRefreshLayout.setRefreshing(false));
                            }
                          }));
    } else if (POP_ADS == type) {
      // Same signing step as the publisher branch, on the same copied map.
      options.remove("_hash");
      mCompositeSubscription.add(
          AppObservable.bindFragment(ReferralStatisticsPublishPopAdsFragment.this,
                                     RestClient.getApiService()
                                               .getPopAdsStatistics(Parameters.getHmac(options,
                                                                                       mApplication.getAuth())))
                       .subscribe(new BaseWsHandle<WsResponse<ReferralsStatistics<PublishPopAdsReferralStatistics>>>(getContext()) {
                            @Override
                            public void onNext(WsResponse<ReferralsStatistics<PublishPopAdsReferralStatistics>> response) {
                              super.onNext(response);
                              // The pop-ad commission total goes with the shared referral count.
                              mTotalEarnedReferrals = response.data.grandTotalPopadReferralsCommission;
                              mTotalReferrals = response.data.grandTotalReferralsCount;
                              if(isFramentVisible) {
                                setUserReferrals();
                              }
                              adapter.addAll(response.data);
                              mRefreshLayout.post(() -> mRefreshLayout.setRefreshing(false));
                            }

                            @Override
                            public void onError(Throwable e) {
                              super.onError(e);
                              mRefreshLayout.post(() -> mRefreshLayout.setRefreshing(false));
                            }
                          }));
    }
  }


  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    // Records visibility for the gate in onNext and pushes the current totals, which may still be
    // null, when the page is shown.
    super.setUserVisibleHint(isVisibleToUser);
    isFramentVisible = isVisibleToUser;
    if (isVisibleToUser) {
      setUserReferrals();
    }
  }

  /**
   * Does nothing unless the host is a ReferralStatisticsActivity.
   */
  public void setUserReferrals() {
    if(getActivity() instanceof ReferralStatisticsActivity) {
      ((ReferralStatisticsActivity) getActivity()).setReferralsInfo(mTotalReferrals, mTotalEarnedReferrals);
    }
  }

  /**
   * Unsubscribing the composite cancels requests still in flight, so their callbacks no longer
   * reach this fragment; anything added to it afterwards is cancelled at once.
   */
  @Override
  public void onDestroy() {
    mCompositeSubscription.unsubscribe();
    super.onDestroy();
  }
}
