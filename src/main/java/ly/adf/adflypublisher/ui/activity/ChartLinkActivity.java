/*
 * Hosts the link statistics chart for one Url passed in the EXTRA_URL intent extra, and finishes
 * at once if the extra is missing. It titles the toolbar with the link's short URL and adds
 * ChartLinksFragment only on first creation, because after a recreation the fragment manager
 * restores the existing fragment.
 */
package ly.adf.adflypublisher.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.app.AdflyApp;
import ly.adf.adflypublisher.model.Url;
import ly.adf.adflypublisher.ui.fragment.ChartLinksFragment;

public class ChartLinkActivity extends BaseActivity {

    public static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_toolbar_content);

        Url url = getIntent().getParcelableExtra(EXTRA_URL);
        if (url == null) {
            finish();
            return;
        }

        initToolbar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(url.getShortUrl(mApplication.getAuth()));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, ChartLinksFragment.newInstance(url))
                    .commit();
        }

        AdflyApp.trackScreen("Link Statistics");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes this activity rather than opening a parent screen, so the user
                // returns to whatever screen launched it.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
