package com.welteren.gcd10000.core.P2PInterface.obs;

import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.List;

/**
 * Answers of the cloud (OBS) queries of ObsPlaybackManager.
 */
public interface ObsRetListener {

    /** The records of a day, or null when there are none. */
    void retObsRecordList(List<RecordListVO> recordList);

    /** The file holding the position asked for. */
    void retObsFile(OBS_FILE file);

    /** One character per day of the month, "1" for a day with records; null when there are none. */
    void getInfoByMonth(String days);
}
