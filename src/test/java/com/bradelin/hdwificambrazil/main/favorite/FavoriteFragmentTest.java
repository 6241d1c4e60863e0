/*
 * Drives the favourites screen of MainActivity under Robolectric. One test creates a favourite for
 * a Camera's channel, opens its live view through PlayActivity, then renames and deletes it,
 * checking both the list row and the GreenDao table. The other seeds eleven favourites and scrolls
 * to make the list load its next page. favourites selects the drawer item and returns the visible
 * FavoriteFragment's view, row lays out the whole window so the RecyclerView has children, and
 * submit fills in whichever dialog was shown last. Favourites persist in the database between
 * tests, so each test removes what it inserted by its end.
 */
package com.bradelin.hdwificambrazil.main.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.device.PlayActivity;
import com.bradelin.hdwificambrazil.greendao.GreenDaoUtilsWrapper;
import com.bradelin.hdwificambrazil.main.LivePreviewActivity;
import com.bradelin.hdwificambrazil.main.MainActivity;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.user.LogingActivity;
import com.bradelin.hdwificambrazil.util.SPUtil;
import com.google.android.material.navigation.NavigationView;
import com.greendao.gen.FavoriteModel;
import com.greendao.gen.FavoriteModelDao;
import com.welteren.gcd10000.core.SettingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.camera.Camera;

/** Favourites as the user keeps them from the drawer: create, open, rename and delete. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {

    @Test
    public void favouriteIsCreatedRenamedAndDeleted() throws Exception {
        String did = "FAVORT1-000001-FAVES";
        Camera camera = Camera.start(did, "admin", "secret", 0);
        // Records the camera's loopback address under a "ppcs." key for this id, before the device
        // list is loaded.
        System.setProperty("ppcs." + did, "127.0.0.1:" + camera.getPort());
        SettingListener.mcontext = RuntimeEnvironment.getApplication();
        SPUtil.put("deviceList", "[{\"did\":\"" + did + "\",\"psw\":\"secret\",\"admin\":\"admin\"}]");
        // Must follow the put above, since init reads the stored device list.
        DeviceCache.Instance().init();
        Activity login = Robolectric.buildActivity(LogingActivity.class).setup().get();
        login.findViewById(R.id.tv_login_local).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Waits up to 20 s until the cached device's state reads 2, before the screen is opened.
        waitFor(() -> DeviceCache.Instance().getDeviceItem(did).getState() == 2);
        View screen = favourites(main);
        View empty = screen.findViewById(R.id.empty_view);
        // Before any favourite exists, the empty view is shown.
        assertEquals(View.VISIBLE, empty.getVisibility());

        // "+", a name, then the device's channel in the channel list
        screen.findViewById(R.id.favorite_add).performClick();
        // The "+" opened a name dialog; submitting it starts FavoriteDeviceListActivity, which is
        // built next.
        submit("Front door");
        Activity channels = Robolectric.buildActivity(FavoriteDeviceListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ExpandableListView list = channels.findViewById(R.id.contacts_detail_list);
        // Expanding group 0 puts the device's first channel at flat position 1, right after the
        // group row at 0.
        list.expandGroup(0);
        list.performItemClick(null, 1, 0);
        channels.findViewById(R.id.btn_submit).performClick();
        assertTrue(channels.isFinishing());
        // Lets the list refresh posted after the channel screen finished run before the row is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Front door", row(main, screen).getText().toString());
        assertEquals(View.GONE, empty.getVisibility());

        // its live view opens on the favourite's device
        SPUtil.put("initNum", "4"); // left by a four-channel device's preview
        row(main, screen).performClick();
        // Tapping a row shows an options dialog; its preview item starts PlayActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_favorite_preview).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // Building PlayActivity runs initData, which stores targetId and initNum, starts
        // LivePreviewActivity and finishes.
        Activity opener = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
        Intent live = shadowOf(opener).getNextStartedActivity();
        assertEquals(LivePreviewActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(did, SPUtil.get("targetId", ""));
        // PlayActivity stores the device's channel number, or "1" when the device is not cached or
        // has none.
        assertEquals("1", SPUtil.get("initNum", "")); // the camera's one channel

        // rename
        row(main, screen).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_favorite_rename).performClick();
        submit("Back door");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Back door", row(main, screen).getText().toString());
        // detachAll empties the DAO's identity scope, so the query below builds its entities from
        // the table rows.
        GreenDaoUtilsWrapper.greenDaoUtils.<FavoriteModelDao>getDao(FavoriteModel.class).detachAll(); // read the database, not the cache
        assertEquals("Back door", GreenDaoUtilsWrapper.queryFavoriteList(1, 10, "0").get(0).getFname());

        // delete
        row(main, screen).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_favorite_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete item removes the row from the table, not just from the list.
        assertEquals(0, GreenDaoUtilsWrapper.queryFavoriteList(1, 10, "0").size());
        camera.close();
    }

    @Test
    public void favouritesPastTheFirstTenLoadAtTheEndOfTheList() throws Exception {
        // Eleven rows are one more than the ten that the list shows first.
        for (int i = 0; i < 11; i++) {
            GreenDaoUtilsWrapper.insert(new FavoriteModel(null, "Favourite " + i, "" + i, "0", new ArrayList<>()));
        }
        // With an empty device list, no camera or connection is needed.
        SPUtil.put("deviceList", "[]");
        DeviceCache.Instance().init();
        Activity login = Robolectric.buildActivity(LogingActivity.class).setup().get();
        login.findViewById(R.id.tv_login_local).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        View screen = favourites(main);
        RecyclerView recycler = screen.findViewById(R.id.recyclerView);
        recycler.scrollToPosition(10); // the "load more" row after the first ten
        // Laying out the window binds the row at position 10, which starts loading the next page;
        // the returned row itself is not used.
        row(main, screen);
        shadowOf(Looper.getMainLooper()).idle();
        // Eleven favourites plus one trailing row.
        assertEquals(11 + 1, recycler.getAdapter().getItemCount());
        GreenDaoUtilsWrapper.greenDaoUtils.<FavoriteModelDao>getDao(FavoriteModel.class).deleteAll(); // the database outlives the test
    }

    /** The drawer's favourites screen. */
    private static View favourites(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_send, 0);
        // Idles so that the fragment shown by the drawer item is attached before the search.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Keeps the view of the last visible FavoriteFragment; the result is null if none is
            // visible.
            screen = fragment instanceof FavoriteFragment && !fragment.isHidden() ? fragment.getView() : screen;
        }
        return screen;
    }

    /** Types the name into the name dialog and submits it. */
    private static void submit(String name) {
        // The latest dialog is the one the caller's last click opened, so submit must follow that
        // click directly.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_favorite_edit)).setText(name);
        dialog.findViewById(R.id.dialog_submit).performClick();
    }

    /** The first favourite's row, laid out. */
    private static TextView row(MainActivity main, View screen) {
        // Lays out the whole window at 1080x1920; only then does the RecyclerView create rows, and
        // getChildAt(0) would otherwise be null.
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        RecyclerView recycler = screen.findViewById(R.id.recyclerView);
        return recycler.getChildAt(0).findViewById(R.id.common_tv);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 checks 50 ms apart, about 20 s, idling the main looper between checks so
        // broadcasts and posted UI work are delivered.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
