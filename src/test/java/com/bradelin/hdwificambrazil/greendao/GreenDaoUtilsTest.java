/*
 * Checks GreenDaoUtils against a real database under a plain Application. Three VideoModel rows go
 * in through one list insert, and a WHERE query with a bound argument finds the two for d1.
 * Deleting one of those leaves two rows in all.
 */
package com.bradelin.hdwificambrazil.greendao;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.greendao.gen.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** A list written in one go, a query with its arguments and a delete, through the real DaoSession. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GreenDaoUtilsTest {

    /**
     * A null id lets the database assign one; the path is built from the device ID, e.g.
     * /v/d1.prv.
     */
    private static VideoModel video(String deviceId) {
        return new VideoModel(null, "1", 1, 1, deviceId, "/v/" + deviceId + ".prv");
    }

    @Test
    public void listInsertWhereQueryAndDelete() {
        GreenDaoUtils dao = new GreenDaoUtils(RuntimeEnvironment.getApplication());
        dao.insert(Arrays.asList(video("d1"), video("d2"), video("d1")));

        // The ? is bound to d1, so the query matches the first and third rows inserted.
        List<VideoModel> d1 = dao.query(VideoModel.class, "WHERE DEVICE_ID = ?", "d1");
        assertEquals(2, d1.size());
        dao.delete(d1.get(0));
        assertEquals(2, dao.queryAll(VideoModel.class).size());
    }
}
