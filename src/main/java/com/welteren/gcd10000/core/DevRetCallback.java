package com.welteren.gcd10000.core;

import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.List;

/**
 * Callbacks for answers that go straight back to the caller instead of a broadcast.
 */
public interface DevRetCallback {

    /**
     * Passed to ISettingListener's three-argument retGetRecordinfoByDay.
     */
    interface GetRecordInfoByDayListener {

        void onSuccess(List<RecordListVO> list);

        /**
         * Carries no reason for the failure.
         */
        void onFail();
    }
}
