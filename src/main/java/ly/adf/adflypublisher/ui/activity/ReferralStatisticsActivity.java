/*
 * Shows referral statistics on three pages of a ViewPager, with three radio buttons above it
 * acting as tabs. The date range and banned-referral flag come from the launching intent's extras
 * and are stored in one map handed to every page's fragment. Checking a tab moves the pager and
 * swiping the pager checks the matching tab, so the index mapping in updateCurrentPage,
 * updateCurrentTab and the adapter's getItem must stay aligned. setReferralsInfo fills the two
 * header totals, showing zero for missing values.
 */
package ly.adf.adflypublisher.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.MenuItem;
import android.widget.CompoundButton;

import java.util.HashMap;
import java.util.Map;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.ui.fragment.ReferralStatisticsAdvertiser;
import ly.adf.adflypublisher.ui.fragment.ReferralStatisticsPublishPopAdsFragment;
import ly.adf.adflypublisher.util.Utils;

public class ReferralStatisticsActivity extends BaseActivity {

    private ViewPager mViewPager;
    private AppCompatRadioButton mTabTop1;
    private AppCompatRadioButton mTabTop2;
    private AppCompatRadioButton mTabTop3;
    private AppCompatTextView mTvTotalReferrals;
    private AppCompatTextView mTVTotalEarnedReferrals;
    private Map<String, String> mOptions;

    /**
     * Shared by all three tab buttons; only a button becoming checked moves the pager, so
     * unchecked events are ignored.
     */
    private CompoundButton.OnCheckedChangeListener mTabChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked) {
                updateCurrentPage(buttonView.getId());
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referal_statistics);
        init();
        setupActionBar();
    }

    private void setupActionBar() {
        initToolbar();
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle(getString(R.string.referral_statistics));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void init() {
        Bundle bundle = getIntent().getExtras();
        mOptions = new HashMap<>();
        mOptions.put("fromDate", bundle.getString("fromDate"));
        mOptions.put("toDate", bundle.getString("toDate"));
        // The boolean extra is sent on as the string "1" or "0"; a missing boolean extra reads as
        // false and gives "0".
        mOptions.put("includeBanned", bundle.getBoolean("includeBanned") ? "1" : "0");

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new SamplePagerAdapter(this, getSupportFragmentManager()));
        // With three pages, a limit of 2 keeps every page's fragment alive once created, whichever
        // page is shown.
        mViewPager.setOffscreenPageLimit(2);
        // Swipes check the matching tab, which calls updateCurrentPage with the page already
        // shown; setting the pager to its current page, or checking an already checked button,
        // fires no further callback, so the two listeners do not loop.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                updateCurrentTab(position);
            }
        });


        mTabTop1 = (AppCompatRadioButton) findViewById(R.id.tab_top_1);
        mTabTop2 = (AppCompatRadioButton) findViewById(R.id.tab_top_2);
        mTabTop3 = (AppCompatRadioButton) findViewById(R.id.tab_top_3);

        mTvTotalReferrals = (AppCompatTextView) findViewById(R.id.tv_total_referrals);
        mTVTotalEarnedReferrals = (AppCompatTextView) findViewById(R.id.tv_total_earned_referrals);

        // All three listeners are attached before the first tab is checked below, so that initial
        // check already drives the pager to page 0.
        mTabTop1.setOnCheckedChangeListener(mTabChangeListener);
        mTabTop2.setOnCheckedChangeListener(mTabChangeListener);
        mTabTop3.setOnCheckedChangeListener(mTabChangeListener);
        // by default we want to have first tab on focus
        mTabTop1.setChecked(true);
    }


    /**
     * A null count shows 0 and a null earned amount shows the fixed text "$0.00"; a non-null
     * amount is formatted by Utils.numberDolarFiveDigitsCommaDefaultTreeSignZero.
     */
    public void setReferralsInfo(Integer totlaRef, Float totalEarned) {
        if (totlaRef != null) {
            mTvTotalReferrals.setText(getString(R.string.total_referrals, totlaRef));
        } else {
            mTvTotalReferrals.setText(getString(R.string.total_referrals, 0));
        }
        if (totalEarned != null) {
            mTVTotalEarnedReferrals.setText(getString(R.string.total_earned_by_referrals, Utils.numberDolarFiveDigitsCommaDefaultTreeSignZero(totalEarned)));
        } else {
            mTVTotalEarnedReferrals.setText(getString(R.string.total_earned_by_referrals, "$0.00"));
        }
    }

    /**
     * Maps a pager index to its tab: 1 to the second, 2 to the third, and any other value to the
     * first.
     */
    private void updateCurrentTab(int position) {
        if (position == 1) {
            mTabTop2.setChecked(true);
        } else if (position == 2) {
            mTabTop3.setChecked(true);
        } else {
            mTabTop1.setChecked(true);
        }
    }

    /**
     * Inverse of updateCurrentTab: any id other than the second or third tab selects page 0.
     */
    private void updateCurrentPage(int id) {
        if (id == R.id.tab_top_2) {
            mViewPager.setCurrentItem(1);
        } else if (id == R.id.tab_top_3) {
            mViewPager.setCurrentItem(2);
        } else {
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private class SamplePagerAdapter extends FragmentPagerAdapter {
        private Context mCtx = null;

        public SamplePagerAdapter(Context ctx, FragmentManager fm) {
            super(fm);
            mCtx = ctx;
        }

        /**
         * Page 0 is the PUBLISH fragment, page 1 the advertiser fragment and page 2 the POP_ADS
         * fragment, each given the same mOptions map. getCount returns 3, so the default branch is
         * reached only for indices outside 0 to 2.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // First Tab
                    return ReferralStatisticsPublishPopAdsFragment.newInstance(mOptions, ReferralStatisticsPublishPopAdsFragment.PUBLISH);
                case 1:
                    // Second Tab
                    return ReferralStatisticsAdvertiser.newInstance(mOptions);
                case 2:
                    // Third Tab
                    return ReferralStatisticsPublishPopAdsFragment.newInstance(mOptions, ReferralStatisticsPublishPopAdsFragment.POP_ADS);
                default:
                    return ReferralStatisticsPublishPopAdsFragment.newInstance(mOptions, ReferralStatisticsPublishPopAdsFragment.PUBLISH);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
