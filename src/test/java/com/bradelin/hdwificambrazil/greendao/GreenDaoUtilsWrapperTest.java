/*
 * Inserts rows into four tables through GreenDaoUtilsWrapper and checks its paged queries by the
 * ids they return. The loop adds one row per table for d1, d2 and d1 again, so each table gets ids
 * 1, 2 and 3 in that order. The expected lists show pages counting from 1, newest id first.
 */
package com.bradelin.hdwificambrazil.greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.greendao.gen.FavoriteModel;
import com.greendao.gen.NoticeModel;
import com.greendao.gen.ScreenshotModel;
import com.greendao.gen.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Pages of pictures, recordings, notices and favourites, newest first, through the app's DaoSession. */
@RunWith(RobolectricTestRunner.class)
public class GreenDaoUtilsWrapperTest {

    /**
     * Reads getId by reflection so one helper serves all four model classes; each id must be a
     * Long.
     */
    private static List<Long> ids(List<?> rows) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (Object row : rows) {
            ids.add((Long) row.getClass().getMethod("getId").invoke(row));
        }
        return ids;
    }

    private static List<Long> ids(long... values) {
        List<Long> ids = new ArrayList<>();
        for (long value : values) {
            ids.add(value);
        }
        return ids;
    }

    @Test
    public void pagesNewestFirstPerDeviceAndUser() throws Exception {
        // a fresh database: the wrapper's shared one outlives each test's Application and its rows
        GreenDaoUtilsWrapper.greenDaoUtils = new GreenDaoUtils(RuntimeEnvironment.getApplication());
        // The d1 favourites carry 7 and the d2 one 8, which queryFavoriteList filters on below.
        for (String did : new String[]{"d1", "d2", "d1"}) {
            GreenDaoUtilsWrapper.insert(new ScreenshotModel(null, "1", 1, 1, did, "/i.cache"));
            GreenDaoUtilsWrapper.insert(new VideoModel(null, "1", 1, 1, did, "/v.prv"));
            GreenDaoUtilsWrapper.insert(new NoticeModel(null, "1", 1, 1, did));
            GreenDaoUtilsWrapper.insert(new FavoriteModel(null, did, "1", "d1".equals(did) ? "7" : "8", null));
        }

        // Page 1 of size 2 gives ids 3 and 2; page 2 holds the remaining 1.
        assertEquals(ids(3, 2), ids(GreenDaoUtilsWrapper.queryScreenshotAll(1, 2)));
        assertEquals(ids(1), ids(GreenDaoUtilsWrapper.queryScreenshotAll(2, 2)));
        assertEquals(ids(3, 1), ids(GreenDaoUtilsWrapper.getScreenshotIdAll("d1", 1, 10)));
        assertEquals(ids(3, 2), ids(GreenDaoUtilsWrapper.queryVideoModelAll(1, 2)));
        // d1's videos are 3 and 1, so page 2 of size 1 holds only 1.
        assertEquals(ids(1), ids(GreenDaoUtilsWrapper.getVideoModelIdAll("d1", 2, 1)));
        assertEquals(ids(2), ids(GreenDaoUtilsWrapper.queryNoticeList(2, 1)));
        assertEquals(ids(2), ids(GreenDaoUtilsWrapper.queryNoticeListByDeviceId("d2", 1, 10)));
        assertEquals(2, GreenDaoUtilsWrapper.queryNoticeModelAll().size());
        assertEquals(ids(3, 1), ids(GreenDaoUtilsWrapper.queryFavoriteList(1, 10, "7")));
        // Id 2 is the favourite inserted for d2, and its fname holds that DID.
        assertEquals("d2", GreenDaoUtilsWrapper.queryFavoriteID(2L).getFname());
        // An unknown id yields a model whose id is null rather than a null result.
        assertNull(GreenDaoUtilsWrapper.queryFavoriteID(99L).getId());
    }
}
