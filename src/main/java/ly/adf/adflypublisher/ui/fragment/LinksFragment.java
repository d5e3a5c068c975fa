/*
 * Shows the signed-in user's links with their statistics in a paged list, together with a group
 * spinner, a search field and a month picker that form the filter. Cached rows from the local
 * database appear first, then the web service is asked for page 1, and later pages are requested
 * by the endless-scroll listener. Every change to the filter resets to page 1, and a page-1
 * response replaces the list. Page-1 data overwrites the link cache only for the current month
 * when the filter reports itself empty. Two static timestamps throttle web requests across
 * fragment instances, and logout clears them.
 */
package ly.adf.adflypublisher.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.db.DbDataHelper;
import ly.adf.adflypublisher.model.Url;
import ly.adf.adflypublisher.model.UrlEnvelope;
import ly.adf.adflypublisher.model.UrlGroup;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.Parameters;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.ui.activity.ChartLinkActivity;
import ly.adf.adflypublisher.ui.adapter.Bookends;
import ly.adf.adflypublisher.ui.adapter.LinkGroupsAdapter;
import ly.adf.adflypublisher.ui.adapter.LinksAdapter;
import ly.adf.adflypublisher.ui.dialog.MonthYearDialog;
import ly.adf.adflypublisher.ui.misc.LinksFilter;
import ly.adf.adflypublisher.ui.widget.EndlessRecyclerOnScrollListener;
import ly.adf.adflypublisher.ui.widget.SearchBarView;
import ly.adf.adflypublisher.util.DateHelper;
import ly.adf.adflypublisher.util.ShareHelper;
import ly.adf.adflypublisher.util.Utils;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Receives row clicks and menu actions from LinksAdapter and the picked month from
 * MonthYearDialog.
 */
public class LinksFragment extends BaseFragment implements LinksAdapter.LinksAdapterCallbacks,
        MonthYearDialog.DialogMonthYearCallbacks {

    /**
     * 2 * 60 * 1000 = 120000 ms. This is the shortest gap between link requests made at view
     * creation, and between group requests made after the group cache loads.
     */
    private static final int    MIN_INTERVAL_MILLIS = 2 * 60 * 1000; //2 mins
    /**
     * 60 * 60 * 1000 = 3600000 ms. Cached groups whose first row has an older syncDate than this
     * are fetched again from the web service.
     */
    private static final int    MAX_OLD_MILLIS      = 60 * 60 * 1000; //1 h
    /**
     * Becomes true once a page-1 response arrives. Until then, load-more fetches page 1 first
     * instead of the next page.
     */
    private             boolean mFirstPageLoaded         = false;
    /**
     * Tells the page-1 handler to call onLoadMore again straight away, so the page the user
     * scrolled for is still fetched.
     */
    private             boolean mLoadSecondPage          = false;
    /**
     * Static, so the throttle outlasts recreation of the fragment. A value of 0, at start or after
     * logout, always passes the interval check.
     */
    private static long    sLastWsRequestTime;
    private static long    sLastGroupsWsRequestTime;

    private       LinkGroupsAdapter           mAdapterGroups;
    private       Bookends<LinksAdapter>      mAdapter;
    private       LinearLayoutManager         mLayoutManager;
    private       RecyclerView                mRecyclerView;
    private       SearchBarView               mSearchView;
    private       AppCompatSpinner            mSpinner;
    private       AppCompatTextView           mTvPeriod;
    private       SwipeRefreshLayout          mRefreshLayout;
    private       EndlessRecyclerOnScrollListener mRecyclerScrollListener;
    private       AppCompatTextView           mTvEmpty;
    private       View                        mProgressFooter;
    /**
     * mPage is the last page requested, counted from 1. mTotalPages comes from the last link
     * response.
     */
    private int            mPage        = 1;
    private int            mTotalPages  = 1;
    private LinksFilter mFilter;
    /**
     * Backs LinksAdapter directly. The database and web callbacks change this list in place and
     * then call notifyChange.
     */
    private ArrayList<Url> mItems       = new ArrayList<>();
    /**
     * Kept so that a new database query can cancel the previous one before it subscribes.
     */
    private Subscription   mLastDbSubscription;
    private Subscription   mLastDbSubscriptionGroups;

    public static LinksFragment newInstance() {
        return new LinksFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_links, container, false);
        init(rootView);
        // Cached links and groups are shown before any web response arrives.
        loadUrlsFromDb();
        loadUrlGroupsFromDb();

        //avoid to load from WS too often for no reason
        if (System.currentTimeMillis() - sLastWsRequestTime >= MIN_INTERVAL_MILLIS) {
            // With page 1, the response clears mItems instead of appending to it.
            mPage = 1;
            loadUrls(mPage);
        }
        return rootView;
    }

    private void init(View rootView) {
        // Starts with the default group, no search text and today's date, so the first request
        // covers the current month.
        mFilter = new LinksFilter(new UrlGroup(UrlGroup.DEFAULT_GROUP_ID, getString(R.string.default_)), null, new Date());

        mTvEmpty = (AppCompatTextView) rootView.findViewById(R.id.empty);

        mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 of the links and restarts group paging with a
                // fresh list to collect into.
                mPage = 1;
                loadUrls(mPage);
                loadUrlGroups(1, new ArrayList<UrlGroup>());
            }
        });

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Bookends wraps the links adapter so the period header and the progress footer can be
        // added around the link rows.
        mAdapter = new Bookends<>(new LinksAdapter(mItems, this, mApplication));

        //progress at the footer
        View footer = getActivity().getLayoutInflater().inflate(
                R.layout.list_item_progress, mRecyclerView, false);
        mProgressFooter = footer.findViewById(R.id.progress);
        // Hidden until a load-more request starts; loadMoreComplete hides it again.
        mProgressFooter.setVisibility(View.GONE);
        mAdapter.addFooter(footer);

        //monthly filter as a header
        View header = getActivity().getLayoutInflater().inflate(
                R.layout.list_item_btn_period, mRecyclerView, false);
        mTvPeriod = (AppCompatTextView) header.findViewById(R.id.period_inner);
        updatePeriodText();
        View containerPeriod = header.findViewById(R.id.period);
        containerPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                // The picked month comes back through onDateSet.
                showDateDialog(mFilter.getDate());
            }
        });
        mAdapter.addHeader(header);

        //register observer to manage the empty screen
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // The empty text depends only on mItems, whatever header and footer rows the
                // wrapper adds.
                if (mItems.size() > 0)
                    mTvEmpty.setVisibility(View.GONE);
                else
                    mTvEmpty.setVisibility(View.VISIBLE);
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore() {
                //too few items to load more
                if (mItems.size() < 3) {
                    mRecyclerScrollListener.setLoading(false);
                    return;
                }

                // Example: 5 cached database rows are shown and no web page has arrived yet.
                // Scrolling requests page 1, and its handler then calls onLoadMore, which asks for
                // page 2 if mTotalPages > 1.
                if (!mFirstPageLoaded) {
                    //first page not loaded yet: load it, then continue with the next one
                    mLoadSecondPage = true;
                    mProgressFooter.setVisibility(View.VISIBLE);
                    mPage = 1;
                    LinksFragment.this.loadUrls(mPage);
                } else if (mPage < mTotalPages) {
                    // Example: mPage 2 and mTotalPages 3 show the footer and request page 3. At
                    // the last page, neither branch runs.
                    mProgressFooter.setVisibility(View.VISIBLE);
                    mPage++;
                    loadUrls(mPage);
                }
            }
        };

        mRecyclerView.addOnScrollListener(mRecyclerScrollListener);

        mSearchView = (SearchBarView) rootView.findViewById(R.id.search_bar);
        mSearchView.getSearchField().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field drops the search and reloads at once. Typed text is only
                // applied on Done or Enter.
                if (s == null || s.length() == 0) {
                    mFilter.setSearch(null);
                    applyFilter();
                }
            }
        });
        mSearchView.getSearchField().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Handles the keyboard's Done action and the hardware Enter key.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    mSearchView.hideSoftKeyboard();

                    //check for the same search
                    String currentSearch = "" + mSearchView.getSearchField().getText().toString();
                    String oldSearch = "" + mFilter.getSearch();
                    // Reloads only when the text differs from the filter's current search, so
                    // submitting the same text again sends no request.
                    if (!oldSearch.equals(currentSearch)) {
                        mFilter.setSearch(currentSearch);
                        applyFilter();
                    }

                    return true;
                }
                return false;
            }
        });

        mSpinner = (AppCompatSpinner) rootView.findViewById(R.id.spinner);
        mAdapterGroups = new LinkGroupsAdapter(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<UrlGroup>());
        // Until the database or web service supplies groups, the spinner holds only the default
        // group.
        setAdapterGroupsItems(null);
        //layout for the dropdown items
        mAdapterGroups.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mAdapterGroups);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                UrlGroup group = mAdapterGroups.getItem(position);
                UrlGroup oldGroup = mFilter.getUrlGroup();
                mFilter.setUrlGroup(group);
                // Reloads only when the group id actually changes. Selecting the same group again,
                // including through setSelection, sends no request.
                if (oldGroup != null && oldGroup.id != group.id) {
                    applyFilter();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void applyFilter() {
        // Shows the refresh spinner and restarts at page 1, so the page-1 response replaces the
        // current list.
        mRefreshLayout.setRefreshing(true);
        mPage = 1;
        loadUrls(mPage);
    }

    private void loadUrlsFromDb() {
        // Reads every cached link row, with the most visits first.
        String sql = DbDataHelper.getQuery("url",
                null, null, null, "visits DESC", null);
        // Cancels a query still pending so that two results cannot both write into mItems.
        if (mLastDbSubscription != null && !mLastDbSubscription.isUnsubscribed()) {
            mLastDbSubscription.unsubscribe();
        }
        // The query runs on the io scheduler, and the list is filled on the main thread.
        mLastDbSubscription = mApplication.getDb()
                .createQuery("popad_stat", sql)
                .map(DbDataHelper.MAP_URL)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List>() {
                    @Override
                    public void call(List items) {
                        Timber.v("------- URLs from DB ");
                        mItems.clear();
                        mItems.addAll(items);
                        mAdapter.notifyChange();
                        // Only the first result is used. Later emissions are not delivered, so
                        // saving web data later does not trigger a second reload here.
                        mLastDbSubscription.unsubscribe();
                    }
                });
        // Registered in mCompositeSubscription together with the web requests.
        mCompositeSubscription.add(mLastDbSubscription);
    }

    private void loadUrls(int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Page 1 is requested without a _page parameter.
        if (page > 1) {
            params.put("_page", "" + page);
        }
        if (!TextUtils.isEmpty(mFilter.getSearch())) {
            params.put("searchUrl", mFilter.getSearch());
        }
        if (mFilter.getDate() != null) {
            // The month of the filter date becomes the range, from its first day to its last day,
            // both formatted by DateHelper.dateToSqlDate.
            params.put("fromDate", DateHelper.dateToSqlDate(DateHelper.getFirstDateOfMonth(mFilter.getDate())));
            params.put("toDate", DateHelper.dateToSqlDate(DateHelper.getLastDateOfMonth(mFilter.getDate())));
        }
        // Falls back to the default group id when no group is set.
        params.put("group", (mFilter.getUrlGroup() != null ? mFilter.getUrlGroup().id : UrlGroup.DEFAULT_GROUP_ID) + "");
        params.put("order", "2");

        // The parameters and the auth pass through Parameters.getHmac, and the request is bound to
        // this fragment through AppObservable.bindFragment.
        mCompositeSubscription.add(AppObservable.bindFragment(
                this,
                RestClient.getApiService().getUrlsStats(Parameters.getHmac(params, mApplication.getAuth())))
                .subscribe(new BaseWsHandle<WsResponse<UrlEnvelope>>(getActivity()) {
                    @Override
                    public void onNext(WsResponse<UrlEnvelope> urlEnvelopeWsResponse) {
                        super.onNext(urlEnvelopeWsResponse);
                        // Any response, even one without data, stops both spinners and stamps the
                        // throttle time.
                        mRefreshLayout.setRefreshing(false);
                        loadMoreComplete();
                        sLastWsRequestTime = System.currentTimeMillis();
                        // Without data, the list stays as it was.
                        if (urlEnvelopeWsResponse.data == null || urlEnvelopeWsResponse.data.data == null)
                            return;
                        if (urlEnvelopeWsResponse.page.current == 1) {
                            // The cache is replaced only for page 1 when the filter reports itself
                            // empty and for the current month. Filtered or older results never
                            // overwrite it.
                            if (mFilter.isEmpty() && mFilter.isForCurrentMonth()) {
                                mApplication.getDb().delete("url", null);
                                DbDataHelper.saveUrls(mApplication.getDb(), urlEnvelopeWsResponse.data.data);
                            }
                            // Page 1 clears the list, so its rows replace the cached or earlier
                            // rows.
                            mFirstPageLoaded = true;
                            mItems.clear();
                        }
                        mTotalPages = urlEnvelopeWsResponse.page.total;
                        mItems.addAll(urlEnvelopeWsResponse.data.data != null ? urlEnvelopeWsResponse.data.data : new ArrayList<Url>());
                        mAdapter.notifyChange();
                        // Finishes the chain started when load-more ran before page 1 had arrived.
                        if (urlEnvelopeWsResponse.page.current == 1 && mLoadSecondPage) {
                            mLoadSecondPage = false;
                            mRecyclerScrollListener.onLoadMore();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the spinners are reset, but sLastWsRequestTime is not
                        // stamped, so the next view creation tries again.
                        super.onError(e);
                        mRefreshLayout.setRefreshing(false);
                        loadMoreComplete();
                    }
                })
        );
    }

    private void loadMoreComplete() {
        // Lets the scroll listener trigger the next load-more request.
        mRecyclerScrollListener.setLoading(false);
        mProgressFooter.setVisibility(View.GONE);
    }

    @Override
    public void onViewClicked(Url url, View subView) {
        switch (subView.getId()) {
            case R.id.link:
                // The link opens the short URL, built with the auth, and the site opens the target
                // url. A null intent opens nothing.
                Intent intent = Utils.getBrowserIntent(url.getShortUrl(mApplication.getAuth()));
                if (intent != null) {
                    startActivity(intent);
                }
                break;
            case R.id.site:
                Intent siteIntent = Utils.getBrowserIntent(url.url);
                if (siteIntent != null) {
                    startActivity(siteIntent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMenuOption(Url url, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_view_stats:
                Intent intent = new Intent().setClass(getActivity(), ChartLinkActivity.class);
                // Brings an existing chart screen to the top instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The whole Url is passed as the "url" extra.
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.action_share:
                ShareHelper.invoke(getActivity(), url.getShortUrl(mApplication.getAuth()));
                break;
            case R.id.action_delete:
                deleteUrl(url);
                break;
            default:
                break;
        }
    }

    /**
     * Pages through the groups recursively, with items collecting every page received so far.
     * Example with 3 pages: the table is rewritten with page 1, then with pages 1 and 2, then with
     * all three, and the spinner is refreshed each time.
     */
    private void loadUrlGroups(int page, final ArrayList<UrlGroup> items) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("_page", page + "");
        mCompositeSubscription.add(AppObservable.bindFragment(
                this,
                RestClient.getApiService().getUrlGroups(Parameters.getHmac(params, mApplication.getAuth())))
                .subscribe(new BaseWsHandle<WsResponse<ArrayList<UrlGroup>>>(getActivity()) {
                    @Override
                    public void onNext(WsResponse<ArrayList<UrlGroup>> urlGroupsRes) {
                        super.onNext(urlGroupsRes);

                        items.addAll(urlGroupsRes.data);
                        // Clears the group table before saving, so the table matches the collected
                        // list exactly.
                        mApplication.getDb().delete("url_group", null);
                        DbDataHelper.saveUrlGroups(mApplication.getDb(), items);
                        setAdapterGroupsItems(items);
                        sLastGroupsWsRequestTime = System.currentTimeMillis();
                        // The next page, if any, adds its groups to the same list.
                        if (page < urlGroupsRes.page.total) {
                            loadUrlGroups(page + 1, items);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failure also stamps the time, so the next cache check waits out
                        // MIN_INTERVAL_MILLIS before it retries.
                        sLastGroupsWsRequestTime = System.currentTimeMillis();
                    }
                })
        );
    }

    private void loadUrlGroupsFromDb() {
        // Reads the cached groups sorted by name, ignoring case.
        String sql = DbDataHelper.getQuery("url_group",
                null, null, null, "name COLLATE NOCASE ASC", null);
        if (mLastDbSubscriptionGroups != null && !mLastDbSubscriptionGroups.isUnsubscribed()) {
            mLastDbSubscriptionGroups.unsubscribe();
        }
        mLastDbSubscriptionGroups = mApplication.getDb()
                .createQuery("popad_stat", sql)
                .map(DbDataHelper.MAP_URL_GROUP)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List>() {
                    @Override
                    public void call(List items) {
                        Timber.v("------- URL GROUPs from DB ");
                        setAdapterGroupsItems(items);

                        // An empty table gives syncDate 0, which is always older than an hour, so
                        // groups are fetched whenever the interval has passed. Example: a sync 30
                        // minutes old sends no request.
                        long syncDate = items.size() > 0 ? ((UrlGroup)items.get(0)).syncDate : 0;
                        boolean intervalPassed = System.currentTimeMillis() - sLastGroupsWsRequestTime >= MIN_INTERVAL_MILLIS;

                        if (System.currentTimeMillis() - syncDate > MAX_OLD_MILLIS &&
                                intervalPassed) {
                            Timber.v("------- load URL Groups from WS");
                            loadUrlGroups(1, new ArrayList<UrlGroup>());
                        }

                        // As with the links, only the first result is handled.
                        mLastDbSubscriptionGroups.unsubscribe();
                    }
                });
        mCompositeSubscription.add(mLastDbSubscriptionGroups);
    }

    private void setAdapterGroupsItems(List<UrlGroup> items) {
        UrlGroup defaultGroup = new UrlGroup(UrlGroup.DEFAULT_GROUP_ID, getString(R.string.default_));
        // Notifying is paused so that clear, add and addAll lead to one notifyDataSetChanged.
        mAdapterGroups.setNotifyOnChange(false);
        mAdapterGroups.clear();
        // The default group is always at position 0, whether or not the list passed in is null.
        mAdapterGroups.add(defaultGroup);
        if (items != null)
            mAdapterGroups.addAll(items);
        mAdapterGroups.notifyDataSetChanged();

        preserveCategorySpinnerSelection();
    }

    private void preserveCategorySpinnerSelection() {
        UrlGroup savedCategory = mFilter.getUrlGroup();
        // If the saved group is not found, the default group at position 0 is used.
        int index = 0;
        if (savedCategory != null) {
            for (int i = 0, len = mAdapterGroups.getCount(); i < len; i++) {
                if (savedCategory.id == mAdapterGroups.getItem(i).id) {
                    index = i;
                }
            }
        }
        mSpinner.setSelection(index);

        //saved group no longer in the list: fall back to the selected one and reload
        if (savedCategory != null &&
                savedCategory.id != mAdapterGroups.getItem(index).id) {
            Timber.v("-------------- spinner value changed -> apply filter");
            // Example: the filter held group 7 and the new list lacks it. Index 0 is selected, the
            // filter switches to the default group, and the links reload.
            mFilter.setUrlGroup(mAdapterGroups.getItem(index));
            applyFilter();
        }
    }

    private void deleteUrl(final Url url) {
        // The refresh spinner runs until the delete request answers.
        mRefreshLayout.setRefreshing(true);
        mCompositeSubscription.add(AppObservable.bindFragment(
                this,
                RestClient.getApiService().deleteUrl(url.urlId, Parameters.getHmac(null, mApplication.getAuth())))
                .subscribe(new BaseWsHandle<WsResponse<Url>>(getActivity()) {
                    @Override
                    public void onNext(WsResponse<Url> response) {
                        super.onNext(response);
                        mRefreshLayout.setRefreshing(false);
                        // After a successful delete, the row with that id is removed from the
                        // cache and the link is removed from the shown list.
                        mApplication.getDb().delete("url", "_id = ?", url.urlId + "");
                        mItems.remove(url);
                        mAdapter.notifyChange();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the link stays in the list and in the cache.
                        mRefreshLayout.setRefreshing(false);
                    }
                })
        );
    }

    private void showDateDialog(Date date) {
        try {
            MonthYearDialog fragment = MonthYearDialog.newInstance(date, null);
            fragment.setDelegate(this);
            fragment.show(getActivity().getSupportFragmentManager(), "date_dialog");
        } catch (Exception ex) {
            // Any exception while the dialog is shown is reported through Crittercism and printed,
            // not thrown.
            Crittercism.logHandledException(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onDateSet(Date date, Object extra) {
        Date now = new Date();
        // Months after the current one are refused. Example: on 15 May, 1 June is neither the same
        // month nor before now, so a toast appears. 31 May is the same month, and April is before
        // now, so both pass.
        if (!DateHelper.isSameMonth(date, now) && !date.before(now)) { //for future dates
            Toast.makeText(getActivity(), getString(R.string.future_date),
                    Toast.LENGTH_LONG).show();
        } else if (mFilter.getDate() != null && !DateHelper.isSameMonth(date, mFilter.getDate())) {
            mFilter.setDate(date);
            updatePeriodText();
            applyFilter();
        }
    }

    private void updatePeriodText() {
        if (mFilter.getDate() != null)
            mTvPeriod.setText(DateHelper.dateToMonthYear(mFilter.getDate(), Locale.getDefault()));
    }

    public static void logout() {
        // Zeroing both timestamps makes the next view creation and the next group-cache check go
        // to the web service.
        sLastWsRequestTime = 0;
        sLastGroupsWsRequestTime = 0;
    }
}
