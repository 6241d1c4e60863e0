package com.bradelin.hdwificambrazil.greendao;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bradelin.hdwificambrazil.main.favorite.AisleModel;
import com.greendao.gen.FavoriteModel;
import com.greendao.gen.ScreenshotModel;
import com.greendao.gen.VideoModel;

import org.greenrobot.greendao.AbstractDao;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Rows written and read through the real DaoSession on the encrypted-database path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GreenDaoUtilsTest {

    private static VideoModel video(String deviceId) {
        return new VideoModel(null, "1", 1, 1, deviceId, "/v/" + deviceId + ".prv");
    }

    private static AisleModel aisle(String did, String name) {
        AisleModel aisle = new AisleModel();
        aisle.setDid(did);
        aisle.setAisleName(name);
        return aisle;
    }

    @Test
    public void storesEachEntityInItsOwnTable() {
        GreenDaoUtils dao = new GreenDaoUtils(RuntimeEnvironment.getApplication());
        dao.insert(Arrays.asList(video("d1"), video("d2"), video("d1")));
        dao.insert(new ScreenshotModel(null, "1", 1, 1, "d1", "/i/1.cache"));
        FavoriteModel favorite = new FavoriteModel(null, "door", "1", "0",
                Arrays.asList(aisle("d1", "channel1"), aisle("d2", "channel2")));
        dao.insert(favorite);

        List<VideoModel> d1 = dao.query(VideoModel.class, "WHERE DEVICE_ID = ?", "d1");
        assertEquals(2, d1.size());
        dao.delete(d1.get(0));
        assertEquals(2, dao.queryAll(VideoModel.class).size());
        assertEquals("/i/1.cache", dao.queryAll(ScreenshotModel.class).get(0).getImageUrl());

        favorite.setFname("front door");
        dao.update(favorite);
        dao.<AbstractDao<?, ?>>getDao(FavoriteModel.class).detachAll(); // read the row, not the cached entity
        FavoriteModel stored = dao.queryAll(FavoriteModel.class).get(0);
        assertEquals("front door", stored.getFname());
        assertEquals("channel2", stored.getAisleModels().get(1).getAisleName());
        assertEquals("d2", stored.getAisleModels().get(1).getDid());
    }
}
