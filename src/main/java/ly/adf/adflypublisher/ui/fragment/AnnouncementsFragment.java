/*
 * Shows a paged list of announcements with pull-to-refresh and load-more on scroll, backed by a
 * disk cache keyed "page1", "page2" and so on. When the view is created, page 1 is drawn from the
 * cache at once, and it is fetched from the network only if it is missing or more than a day old.
 * Each network response rewrites its own cache entry, and a page-1 response clears the cache
 * first. Each response also updates the total page count that decides whether more pages can load.
 * The adapter reads the same mItems list, so every change to it must be followed by a notify call.
 */
package ly.adf.adflypublisher.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crittercism.app.Crittercism;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.cache.AnnouncementsCache;
import ly.adf.adflypublisher.model.Announcement;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.Parameters;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.ui.adapter.AnnouncementsAdapter;
import ly.adf.adflypublisher.ui.adapter.Bookends;
import ly.adf.adflypublisher.ui.widget.EndlessRecyclerOnScrollListener;
import ly.adf.adflypublisher.util.NetworkHelper;
import ly.adf.adflypublisher.util.SimpleDiskCache;

import retrofit.RetrofitError;

import rx.android.app.AppObservable;

import timber.log.Timber;

public class AnnouncementsFragment extends BaseFragment {
  private AppCompatTextView mTvEmpty;
  private SwipeRefreshLayout mRefreshLayout;
  private RecyclerView mRecyclerView;
  private LinearLayoutManager mLayoutManager;
  private Bookends<AnnouncementsAdapter> mAdapter;
  private EndlessRecyclerOnScrollListener mRecyclerScrollListener;
  private View mProgressFooter;
  /**
   * This exact list instance is handed to the adapter, so changes show only after the adapter is
   * notified.
   */
  private ArrayList<Announcement> mItems = new ArrayList<>();
  /**
   * The highest page asked for so far. Page numbers start at 1.
   */
  private int mPage = 1;
  /**
   * The total page count from the last response or cache entry that was read.
   */
  private int mTotalPages = 1;

  public static AnnouncementsFragment newInstance() {
    return new AnnouncementsFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_announcements, container, false);

    init(view);

    // Starts over at page 1 each time the view is rebuilt. mItems still keeps its earlier items
    // until a page-1 response or cache entry clears them.
    mPage = 1;

    SimpleDiskCache.ObjectEntry<WsResponse<ArrayList<Announcement>>> cachedAnnouncements =
        getFromCache(mPage);
    Timber.v("----- load from CACHEEE");
    // Cached page 1, if there is one, is shown right away, so the list is not blank while a
    // network load runs.
    populateFromCache(mPage);

    // 1 day
    long maxStaleness = 1000 * 60 * 60 * 24;
    // Reloads when nothing is cached or the entry is stale. The limit works out to 86,400,000 ms.
    if (cachedAnnouncements == null || AnnouncementsCache.isOlderThan(cachedAnnouncements,
        maxStaleness)) {
      Timber.v("----- load from WS");
      mRefreshLayout.setRefreshing(true);
      loadAnnouncements(mPage);
    }

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Guards against onPause running before init has set the layout, and stops any refresh spinner
    // left running by a pending load.
    if (mRefreshLayout != null) {
      mRefreshLayout.setRefreshing(false);
      mRefreshLayout.destroyDrawingCache();
      mRefreshLayout.clearAnimation();
    }
  }

  private void init(View view) {
    mTvEmpty = (AppCompatTextView) view.findViewById(R.id.empty);

    mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
    mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    mRecyclerView.setHasFixedSize(true);

    mLayoutManager = new LinearLayoutManager(getActivity());
    mRecyclerView.setLayoutManager(mLayoutManager);

    // Wraps the announcements adapter so that a progress footer can follow the last item.
    mAdapter = new Bookends<>(new AnnouncementsAdapter(mItems));
    View footerView =
        getActivity().getLayoutInflater().inflate(R.layout.list_item_progress, mRecyclerView,
            false);
    mProgressFooter = footerView.findViewById(R.id.progress);
    // The footer stays hidden until a next page starts loading.
    mProgressFooter.setVisibility(View.GONE);

    mAdapter.addFooter(footerView);

    // Only onChanged is overridden, which matches populateList's use of notifyDataSetChanged. The
    // empty text shows whenever mItems holds no items after a change.
    mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        if (mItems.size() > 0) {
          mTvEmpty.setVisibility(View.GONE);
        } else {
          mTvEmpty.setVisibility(View.VISIBLE);
        }
      }
    });

    mRecyclerView.setAdapter(mAdapter);

    mRecyclerScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
      @Override
      public void onLoadMore() {
        // mTotalPages starts at 1, so no extra pages load until a response or the cache sets it.
        // With a total of 3, pages 2 and 3 load and then loading stops.
        if (mPage < mTotalPages) {
          mProgressFooter.setVisibility(View.VISIBLE);
          mPage++;
          loadAnnouncements(mPage);
        }
      }
    };
    mRecyclerView.addOnScrollListener(mRecyclerScrollListener);

    mRefreshLayout.setOnRefreshListener(mOnRefreshListener);
  }

  /**
   * Pull-to-refresh restarts at page 1. populateList clears the list only when that page arrives,
   * so the older items stay visible until then.
   */
  private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = () -> {
    mPage = 1;
    loadAnnouncements(mPage);
  };

  private void loadAnnouncements(int page) {
    // The request parameters are the current auth plus the page number, sent as a string.
    Map<String, String> params = Parameters.get(null, mApplication.getAuth());
    params.put("_page", page + "");

    mCompositeSubscription.add(AppObservable.bindFragment(this,
        RestClient.getApiService().getAnnouncements(params))
        .subscribe(new BaseWsHandle<WsResponse<ArrayList<Announcement>>>(getActivity()) {
          @Override
          public void onNext(WsResponse<ArrayList<Announcement>> response) {
            super.onNext(response);
            // Cache failures are logged and swallowed, so the fresh response is still shown.
            try {
              // A fresh page 1 clears every cached page first, so later pages from an older
              // listing are not mixed in with it.
              if (response.page.current == 1) {
                AnnouncementsCache.getInstance(mApplication.getApplicationContext()).clear();
              }
              AnnouncementsCache.getInstance(mApplication.getApplicationContext())
                  .put("page" + response.page.current, response);
            } catch (Exception e) {
              Crittercism.logHandledException(e);
              e.printStackTrace();
            }
            // response.page is read here without a null check, so any response reaching this point
            // must carry page info.
            mTotalPages = response.page.total;
            populateList(response);
            mRefreshLayout.setRefreshing(false);
            // Clears the scroll listener's loading flag, so the next scroll to the end can ask for
            // another page.
            loadMoreComplete();
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
            // On a network error while offline, the list falls back to the cached copy of that
            // page. Other errors leave the list as it is, and a later page that failed is asked
            // for again on the next scroll.
            if (e instanceof RetrofitError && ((RetrofitError) e).getKind() == RetrofitError.Kind.NETWORK
                && !NetworkHelper.isOnline(mApplication.getApplicationContext())
                && getFromCache(page) != null) {
              populateFromCache(page);
            } else if (page > 1 && page == mPage) {
              mPage--;
            }
            mRefreshLayout.setRefreshing(false);
            loadMoreComplete();
          }
        })
    );
  }

  /**
   * Runs after every success or failure, so the load-more listener is never left in its loading
   * state and the footer spinner is hidden.
   */
  private void loadMoreComplete() {
    mRecyclerScrollListener.setLoading(false);
    mProgressFooter.setVisibility(View.GONE);
  }

  /**
   * Draws only when an entry exists. The entry's stored total page count replaces mTotalPages, so
   * scrolling can go on to request later pages.
   */
  private void populateFromCache(int page) {
    SimpleDiskCache.ObjectEntry<WsResponse<ArrayList<Announcement>>> cachedAnnouncements =
        getFromCache(page);
    if (cachedAnnouncements != null) {
      mTotalPages = cachedAnnouncements.getObject().page.total;
      populateList(cachedAnnouncements.getObject());
    }
  }

  /**
   * Returns null both on a cache miss and when reading or deserializing fails. The TypeToken
   * passes the full generic type to the cache's get.
   */
  private SimpleDiskCache.ObjectEntry<WsResponse<ArrayList<Announcement>>> getFromCache(int page) {
    try {
      return AnnouncementsCache.getInstance(mApplication.getApplicationContext())
          .get("page" + page, new TypeToken<WsResponse<ArrayList<Announcement>>>() {
          }.getType());
    } catch (Exception e) {
      Crittercism.logHandledException(e);
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Page 1 replaces the list and any other page is appended. For example, with 10 items shown, a
   * page-2 response of 10 items gives 20, while a page-1 response of 10 items leaves 10. A null
   * response changes nothing, and a page-1 response with null data still empties the list.
   */
  private void populateList(WsResponse<ArrayList<Announcement>> response) {
    if (response != null) {
      if (response.page.current == 1) {
        mItems.clear();
      }
      if (response.data != null) {
        mItems.addAll(response.data);
      }
      // mAdapter is null only before init runs.
      if (mAdapter != null) {
        mAdapter.notifyDataSetChanged();
      }
    }
  }
}
