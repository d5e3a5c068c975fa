/*
 * Shows two chart pages in a ViewPager, with two radio buttons acting as tabs that are kept in
 * step in both directions. Checking a tab moves the pager to its page, and selecting a page by
 * swiping checks the matching tab. Each listener therefore ends up calling the other's target with
 * the position that is already current.
 */
package ly.adf.adflypublisher.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import ly.adf.adflypublisher.R;

public class ChartFragment extends BaseFragment {
  private ViewPager mViewPager;
  private AppCompatRadioButton mTabTop1;
  private AppCompatRadioButton mTabTop2;

  /**
   * Fragments need a public no-argument constructor so the system can recreate them.
   */
  public ChartFragment() {
  }

  public static ChartFragment newInstance() {
    return new ChartFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_chart, container, false);
    init(view);
    return view;
  }

  private void init(View view) {
    mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
    // Uses the child fragment manager, because the pages are nested inside this fragment.
    mViewPager.setAdapter(new SamplePagerAdapter(getChildFragmentManager()));
    mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        updateCurrentTab(position);
      }
    });

    mTabTop1 = (AppCompatRadioButton) view.findViewById(R.id.tab_top_1);
    mTabTop2 = (AppCompatRadioButton) view.findViewById(R.id.tab_top_2);

    mTabTop1.setOnCheckedChangeListener(mTabChangeListener);
    mTabTop2.setOnCheckedChangeListener(mTabChangeListener);

    // If the first tab is not already checked in the layout, this fires the tab listener, which
    // shows page 0.
    mTabTop1.setChecked(true);
  }

  private CompoundButton.OnCheckedChangeListener mTabChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // Unchecking is ignored, so only the newly checked tab moves the pager.
      if (isChecked) {
        updateCurrentPage(buttonView.getId());
      }
    }
  };

  private void updateCurrentTab(int position) {
    // Position 1 checks the second tab. Position 0 and any other position check the first.
    switch (position) {
      case 1:
        mTabTop2.setChecked(true);
        break;

      case 0:
      default:
        mTabTop1.setChecked(true);
        break;
    }
  }

  private void updateCurrentPage(int id) {
    // Any id other than the second tab's maps to page 0.
    switch (id) {
      case R.id.tab_top_2:
        mViewPager.setCurrentItem(1);
        break;

      case R.id.tab_top_1:
      default:
        mViewPager.setCurrentItem(0);
        break;
    }
  }

  /**
   * The first page gets a null argument, and any position other than 1 falls back to that page.
   */
  protected Fragment getPage(int position) {
    switch (position) {
      case 1:
        return ChartPopadsFragment.newInstance();
      case 0:
      default:
        return ChartLinksFragment.newInstance(null);
    }
  }

  private class SamplePagerAdapter extends FragmentPagerAdapter {
    public SamplePagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      // Must match the two positions getPage handles and the two tabs.
      return 2;
    }

    @Override
    public Fragment getItem(int position) {
      return getPage(position);
    }
  }
}
