/*
 * Lists advertiser referral statistics and passes their totals to the hosting activity.
 * newInstance stores the request options in the arguments, and onCreateView copies them, sets up
 * the list and starts loadData. Swipe refresh calls loadData again. Each load drops any "_hash"
 * entry, signs the options, requests the statistics, hands the rows to the adapter and keeps the
 * grand totals. The totals go to ReferralStatisticsActivity when a response arrives while the page
 * is visible, or when the page becomes visible later.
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
import ly.adf.adflypublisher.model.AdvertiserReferralStatistics;
import ly.adf.adflypublisher.model.ReferralsStatistics;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.Parameters;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.ui.activity.ReferralStatisticsActivity;
import ly.adf.adflypublisher.ui.adapter.AdvertiserReferralsStatisticsAdapter;
import ly.adf.adflypublisher.ui.adapter.PublishPopAdsReferralsStatisticsAdapter;

import rx.android.app.AppObservable;

public class ReferralStatisticsAdvertiser extends BaseFragment {

  private RecyclerView mRecyclerView;
  private AdvertiserReferralsStatisticsAdapter adapter;
  private SwipeRefreshLayout mRefreshLayout;
  private Map<String, String> options;
  /**
   * Both totals stay null until the first successful response, so the activity may receive nulls
   * if the page is shown before then.
   */
  private Float mTotalEarnedReferrals;
  private Integer mTotalReferrals;
  private boolean isFramentVisible;

  public static ReferralStatisticsAdvertiser newInstance(Map<String, String> options) {
    Bundle args = new Bundle();
      // The cast is needed to store the map as a Serializable; a Map that is not a HashMap fails
      // here with a ClassCastException.
      args.putSerializable("statistics_options_map", (HashMap) options);
    ReferralStatisticsAdvertiser fragment = new ReferralStatisticsAdvertiser();
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.referral_statistics_advertiser, container, false);
    mRecyclerView = (RecyclerView) view.findViewById(R.id.advertiser_referral_statistics_rv);
    mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.statistics_refresh_layout);
    // receive statistics options from the fragment arguments, as a copy of the map the pages share
    options = new HashMap<>((HashMap) getArguments().getSerializable("statistics_options_map"));
    // init adapter
    adapter = new AdvertiserReferralsStatisticsAdapter(new ArrayList<>());
    mRecyclerView.setAdapter(adapter);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    mRecyclerView.addItemDecoration(new PublishPopAdsReferralsStatisticsAdapter
                                                .SimpleDividerItemDecoration(getContext()));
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
    // Turning the spinner on is posted to the view's queue rather than done at once, because this
    // runs while the view is still being created.
    mRefreshLayout.post(new Runnable() {
      @Override
      public void run() {
        mRefreshLayout.setRefreshing(true);
      }
    });
    // Drops any "_hash" entry left in this reused map, so it is not part of the options signed for
    // this request.
    options.remove("_hash");
    mCompositeSubscription.add(
        AppObservable.bindFragment(ReferralStatisticsAdvertiser.this,
                                   RestClient.getApiService()
                                             .getAdvStatistics(Parameters.getHmac(options,
                                                                               mApplication.getAuth())))
                          .subscribe(new BaseWsHandle<WsResponse<ReferralsStatistics<AdvertiserReferralStatistics>>>(getContext()) {

                            @Override
                            public void onNext(WsResponse<ReferralsStatistics<AdvertiserReferralStatistics>> response) {
                              super.onNext(response);
                              adapter.addAll(response.data);
                              // The totals are kept even while the page is hidden, so
                              // setUserVisibleHint can push them when the page is shown.
                              mTotalEarnedReferrals = response.data.grandTotalAdvertiserReferralsCommission;
                              mTotalReferrals = response.data.grandTotalReferralsCount;
                              // Only the visible page updates the activity; a hidden page's totals
                              // would overwrite those of the page on screen.
                              if(isFramentVisible) {
                                setUserReferrals();
                              }
                              mRefreshLayout.post(() -> mRefreshLayout.setRefreshing(false));
                            }

                            @Override
                            public void onError(Throwable e) {
                              super.onError(e);
                              // On error the spinner is stopped but the list and totals keep their
                              // previous values.
                              mRefreshLayout.post(() -> mRefreshLayout.setRefreshing(false));
                            }
                          }));
  }


  /**
   * The hosting pager calls this as pages are shown and hidden, and the visible flag it records
   * gates the push in onNext.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    isFramentVisible = isVisibleToUser;
    if (isVisibleToUser) {
      setUserReferrals();
    }
  }

  /**
   * Does nothing when the host is another activity; otherwise it passes the count and commission,
   * which may still be null.
   */
  public void setUserReferrals() {
    if(getActivity() instanceof ReferralStatisticsActivity) {
      ((ReferralStatisticsActivity) getActivity()).setReferralsInfo(mTotalReferrals,
                                                                    mTotalEarnedReferrals);
    }
  }
}
