/*
 * Keeps one stream's current encoding settings together with the option lists they are picked
 * from. The constructor stores the current values, and setEncodeCapModels and setCodecs then
 * derive the resolution, frame-rate and codec option lists from the capability and codec entries,
 * so those lists stay null until those setters run. Stream type, bitrate type and fixed quality
 * each come as two parallel lists of equal length, a device value and a label from string
 * resources, matched by position.
 */
package com.bradelin.hdwificambrazil.setting.model;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class EncodeConfigModel {

    private String id;
    private List<EncodeCodecModel> codecs;
    private List<EncodeCapModel> encodeCapModels;
    private String streamType;
    /**
     * Entry i here pairs with the label at index i in streamTypeValues, so both lists must keep
     * the same length and order.
     */
    private List<String> streamTypes = Arrays.asList("VideoAndAudio", "Video");
    /**
     * Labels are read from resources when each instance is created, so ResourceUtils must be
     * usable before any instance is constructed.
     */
    private List<String> streamTypeValues = Arrays.asList(ResourceUtils.getString(R.string.dev_stream_type_va), ResourceUtils.getString(R.string.dev_stream_type_v));
    private List<String> videoCodecTypes;
    private String videoCodecType;
    private List<String> resolutions;
    private String resolutionWidth;
    private String resolutionHeight;
    private List<String> frameRates;
    private String frameRate;
    /**
     * Only one bitrate type is offered; it pairs with the single label in bitrateTypeValues.
     */
    private List<String> bitrateTypes = Arrays.asList("VBR");
    private List<String> bitrateTypeValues = Arrays.asList(ResourceUtils.getString(R.string.dev_stream_bitrate_vbr));
    private String bitrateType;
    private String bitrate;
    /**
     * Six labels matching fixedQualityIndexs by position, so the label at index 2 goes with the
     * value "2".
     */
    private List<String> fixedQualitys = Arrays.asList(ResourceUtils.getString(R.string.dev_stream_quality_0), ResourceUtils.getString(R.string.dev_stream_quality_1),
            ResourceUtils.getString(R.string.dev_stream_quality_2), ResourceUtils.getString(R.string.dev_stream_quality_3),
            ResourceUtils.getString(R.string.dev_stream_quality_4), ResourceUtils.getString(R.string.dev_stream_quality_5));
    private List<String> fixedQualityIndexs = Arrays.asList("0", "1", "2", "3", "4", "5");

    private String fixedQuality;
    private String keyFrameInterval;

    public EncodeConfigModel(String id, String streamType, String videoCodecType, String resolutionWidth, String resolutionHeight, String frameRate, String bitrateType, String bitrate, String fixedQuality, String keyFrameInterval) {
        this.id = id;
        this.streamType = streamType;
        this.videoCodecType = videoCodecType;
        this.resolutionWidth = resolutionWidth;
        this.resolutionHeight = resolutionHeight;
        // Keeps at most the first two characters, so "25.00" becomes "25" and "8" stays "8"; a
        // null frameRate throws NullPointerException here.
        this.frameRate = frameRate.length() >= 2 ? frameRate.substring(0, 2) : frameRate;
        this.bitrateType = bitrateType;
        this.bitrate = bitrate;
        this.fixedQuality = fixedQuality;
        this.keyFrameInterval = keyFrameInterval;
    }

    public List<String> getFixedQualityIndexs() {
        return fixedQualityIndexs;
    }

    public void setFixedQualityIndexs(List<String> fixedQualityIndexs) {
        this.fixedQualityIndexs = fixedQualityIndexs;
    }

    public List<String> getBitrateTypeValues() {
        return bitrateTypeValues;
    }

    public void setBitrateTypeValues(List<String> bitrateTypeValues) {
        this.bitrateTypeValues = bitrateTypeValues;
    }

    public List<String> getStreamTypeValues() {
        return streamTypeValues;
    }

    public void setStreamTypeValues(List<String> streamTypeValues) {
        this.streamTypeValues = streamTypeValues;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getVideoCodecType() {
        return videoCodecType;
    }

    public void setVideoCodecType(String videoCodecType) {
        this.videoCodecType = videoCodecType;
    }

    public String getResolutionWidth() {
        return resolutionWidth;
    }

    public void setResolutionWidth(String resolutionWidth) {
        this.resolutionWidth = resolutionWidth;
    }

    public String getResolutionHeight() {
        return resolutionHeight;
    }

    public void setResolutionHeight(String resolutionHeight) {
        this.resolutionHeight = resolutionHeight;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(String frameRate) {
        // Same two-character trim as the constructor, so a value set later has the same form as
        // one passed at construction.
        this.frameRate = frameRate.length() >= 2 ? frameRate.substring(0, 2) : frameRate;
    }

    public String getBitrateType() {
        return bitrateType;
    }

    public void setBitrateType(String bitrateType) {
        this.bitrateType = bitrateType;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getFixedQuality() {
        return fixedQuality;
    }

    public void setFixedQuality(String fixedQuality) {
        this.fixedQuality = fixedQuality;
    }

    public String getKeyFrameInterval() {
        return keyFrameInterval;
    }

    public void setKeyFrameInterval(String keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }

    public List<EncodeCapModel> getEncodeCapModels() {
        return encodeCapModels;
    }

    /**
     * Rebuilds resolutions from the given list in its order, one "width*height" string per entry;
     * for example 1920 and 1080 give "1920*1080". A null list throws NullPointerException and a
     * non-numeric maxFrameRate throws NumberFormatException.
     */
    public void setEncodeCapModels(List<EncodeCapModel> encodeCapModels) {
        this.encodeCapModels = encodeCapModels;
        resolutions = new ArrayList<>();
        int maxFrameRate = 0;
        for (EncodeCapModel encodeCapModel : encodeCapModels) {
            resolutions.add(encodeCapModel.getResolutionWidth() + "*" + encodeCapModel.getResolutionHeight());
            // Each pass overwrites the value, so the frame-rate list is built from the last
            // entry's maximum alone.
            maxFrameRate = Integer.parseInt(encodeCapModel.getMaxFrameRate());
        }

        // An empty list, or a last maximum of 0, leaves frameRates as it was, possibly null.
        if (maxFrameRate == 0) {
            return;
        }

        // A LinkedList, because every value is inserted at the front.
        frameRates = new LinkedList<>();
        // Counts down from the maximum and inserts each value at index 0, so a maximum of 25 gives
        // "1", "2", … "25" in ascending order.
        for (int i = maxFrameRate; i != 0; i--) {
            frameRates.add(0, String.valueOf(i));
        }
    }

    public List<EncodeCodecModel> getCodecs() {
        return codecs;
    }

    /**
     * Derives videoCodecTypes from the codec names in list order, replacing any list set earlier;
     * a null list throws NullPointerException.
     */
    public void setCodecs(List<EncodeCodecModel> codecs) {
        this.codecs = codecs;
        videoCodecTypes = new ArrayList<>();
        for (EncodeCodecModel encodeCodecModel : codecs) {
            videoCodecTypes.add(encodeCodecModel.getCodec());
        }
    }

    public List<String> getStreamTypes() {
        return streamTypes;
    }

    public void setStreamTypes(List<String> streamTypes) {
        this.streamTypes = streamTypes;
    }

    public List<String> getVideoCodecTypes() {
        return videoCodecTypes;
    }

    public void setVideoCodecTypes(List<String> videoCodecTypes) {
        this.videoCodecTypes = videoCodecTypes;
    }

    public List<String> getResolutions() {
        return resolutions;
    }

    /**
     * Overwrites the list that setEncodeCapModels derives; a later call to setEncodeCapModels
     * replaces it again.
     */
    public void setResolutions(List<String> resolutions) {
        this.resolutions = resolutions;
    }

    public List<String> getFrameRates() {
        return frameRates;
    }

    public void setFrameRates(List<String> frameRates) {
        this.frameRates = frameRates;
    }

    public List<String> getBitrateTypes() {
        return bitrateTypes;
    }

    public void setBitrateTypes(List<String> bitrateTypes) {
        this.bitrateTypes = bitrateTypes;
    }

    public List<String> getFixedQualitys() {
        return fixedQualitys;
    }

    public void setFixedQualitys(List<String> fixedQualitys) {
        this.fixedQualitys = fixedQualitys;
    }
}
