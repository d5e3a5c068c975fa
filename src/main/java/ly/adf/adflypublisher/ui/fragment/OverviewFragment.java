package ly.adf.adflypublisher.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * The links and pop-ads overview pages, kept in step with two radio buttons as the chart pages
 * are.
 */
public class OverviewFragment extends ChartFragment {

  public static OverviewFragment newInstance() {
    return new OverviewFragment();
  }

  /**
   * Position 1 is the pop-ads overview. Every other position is the links overview.
   */
  @Override
  protected Fragment getPage(int position) {
    switch (position) {
      case 1:
        return OverviewPopadsFragment.newInstance();
      case 0:
      default:
        return OverviewLinksFragment.newInstance();
    }
  }
}
