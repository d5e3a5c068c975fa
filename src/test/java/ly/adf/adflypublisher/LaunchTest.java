/*
 * Smoke checks that the login form shows and that, once signed in, MainActivity opens on the
 * overview with its title and an eight-entry drawer.
 */
package ly.adf.adflypublisher;

import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import org.junit.Test;

import ly.adf.adflypublisher.ui.activity.LoginActivity;
import ly.adf.adflypublisher.ui.activity.MainActivity;
import ly.adf.adflypublisher.ui.fragment.OverviewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestCase {

    @Test
    public void loginScreenShowsItsForm() {
        LoginActivity activity = start(LoginActivity.class);
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.email).isShown());
        assertTrue(activity.findViewById(R.id.password).isShown());
        assertTrue(activity.findViewById(R.id.login).isShown());
    }

    @Test
    public void mainScreenOpensOnOverviewWithTheDrawer() {
        // MainActivity needs stored auth before it starts.
        signIn();
        MainActivity activity = start(MainActivity.class);
        // The overview fragment is what the container holds right after start, and the action bar
        // shows the overview's title.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OverviewFragment);
        assertEquals(activity.getString(R.string.navigation_overview), activity.getSupportActionBar().getTitle());
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertNotNull(drawer);
        ListView items = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Eight drawer entries; other tests open positions 2, 6 and 7 of this list.
        assertEquals(8, items.getCount());
    }
}
