/*
 * Lets the user view and change a device's video stream encoding settings. initData sends GET
 * /Streams/1 through DevicesManage, and a reply whose root is Stream goes to resolveCodecData.
 * That method turns the capability, codec and StreamConfig elements into EncodeConfigModel entries
 * held in configs, and picks the entry with ID "1" as currentConfig. initUIDatas then fills six
 * spinners from currentConfig and selects the device's current values. onMainClick and onSubClick
 * switch currentConfig by list position, and onConfirmClick rebuilds a Stream XML body from the
 * spinner positions and sends it as PUT /Streams/1.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.setting.model.EncodeCapModel;
import com.bradelin.hdwificambrazil.setting.model.EncodeCodecModel;
import com.bradelin.hdwificambrazil.setting.model.EncodeConfigModel;
import com.bradelin.hdwificambrazil.util.GsonUtil;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * description:编码设置页面
 */

public class EncoderSettingActivity extends BaseActivity {

    /**
     * Configs parsed from the latest Stream reply, in the order of the StreamConfig elements; the
     * list is replaced on every reply, and onMainClick and onSubClick index it at 0 and 1.
     */
    private List<EncodeConfigModel> configs;
    /**
     * Config the spinners currently show and that updateConfigs reads; it is set to the ID "1"
     * entry on parse or by the click handlers.
     */
    private EncodeConfigModel currentConfig;
    /**
     * The adapters are rebuilt in initUIDatas every time currentConfig changes, so they always
     * wrap currentConfig's lists.
     */
    private ArrayAdapter streamTypeAdaper;
    private ArrayAdapter spinnerCodecAdapter;
    private ArrayAdapter spinnerResolutionsAdapter;
    private ArrayAdapter spinnerFrameRatesAdapter;
    private ArrayAdapter spinnerBitrateTypeAdapter;
    private ArrayAdapter spinnerFixedQualityAdapter;
    /**
     * Each spinner's selected position is an index into the matching currentConfig list, which
     * updateConfigs reads back by that same position.
     */
    private Spinner spinner_stream_type;
    private Spinner spinner_codec;
    private Spinner spinner_resolutions;
    private Spinner spinner_frame_rates;
    private Spinner spinner_bitrate_type;
    private Spinner spinner_fixed_quality;

    @Override
    public void initView() {
        // The layout must be set before initSpinners looks up the spinner views, or findViewById
        // finds nothing.
        setContentView(R.layout.activity_setting_encode);
        setTitle(ResourceUtils.getString(R.string.dev_stream));
        initSpinners();
    }

    @Override
    public void initData() {
        // The same device id is reused later by updateConfigs, so the PUT goes to the device that
        // was read.
        did = getIntent().getStringExtra("did");
        String cmd = "GET /Streams/1";
        // The request is sent without waiting for an answer; parsing happens only when a Stream
        // reply reaches resolveResult.
        DevicesManage.getInstance().cmd902(did, cmd, "");
        LogUtil.e("发送cmd = " + cmd);
        loadingDialog.showDialog();
    }

    public void onMainClick(View view) {
        // Picks the first parsed config, in reply order; only configs whose codec appears in the
        // codec list are kept, so positions follow that filtered order.
        currentConfig = configs.get(0);
        initUIDatas();
    }

    public void onSubClick(View view) {
        // Picks the second parsed config, which exists only when the reply held at least two
        // StreamConfig entries with listed codecs.
        currentConfig = configs.get(1);
        initUIDatas();
    }

    public void onConfirmClick(View view) {
        // Nothing is sent until a reply has set currentConfig.
        if (currentConfig == null) {
            return;
        }
        updateConfigs();
    }

    public void updateConfigs() {
        // Splitting on the escaped asterisk, since split takes a regex: "1280*720" gives width
        // "1280" in resolutions[0] and height "720" in resolutions[1].
        String resolution = currentConfig.getResolutions().get(spinner_resolutions.getSelectedItemPosition());
        String[] resolutions = resolution.split("\\*");
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        builder.append("<Stream><ID>1</ID>");
        builder.append("<StreamConfigList><StreamConfig>");
        builder.append("<ID>" + currentConfig.getId() + "</ID>");
        // The stream type spinner shows getStreamTypeValues labels, but its position indexes
        // getStreamTypes, so the two lists must line up by position.
        builder.append("<StreamType>" + currentConfig.getStreamTypes().get(spinner_stream_type.getSelectedItemPosition()) + "</StreamType>");
        builder.append("<VideoCodecType>" + currentConfig.getVideoCodecTypes().get(spinner_codec.getSelectedItemPosition()) + "</VideoCodecType>");
        builder.append("<ResolutionWidth>" + resolutions[0] + "</ResolutionWidth>");
        builder.append("<ResolutionHeigth>" + resolutions[1] + "</ResolutionHeigth>");
        builder.append("<FrameRate>" + currentConfig.getFrameRates().get(spinner_frame_rates.getSelectedItemPosition()) + "</FrameRate>");
        builder.append("<BitrateType>" + currentConfig.getBitrateTypes().get(spinner_bitrate_type.getSelectedItemPosition()) + "</BitrateType>");
        // Bitrate has no spinner here; the value parsed from the device is sent back unchanged.
        builder.append("<Bitrate>" + currentConfig.getBitrate() + "</Bitrate>");
        builder.append("<FixedQuality>" + currentConfig.getFixedQualityIndexs().get(spinner_fixed_quality.getSelectedItemPosition()) + "</FixedQuality>");
        // The key frame interval is always sent as 100, whatever value the reply contained.
        builder.append("<keyFrameInterval>100</keyFrameInterval>");
        builder.append("</StreamConfig></StreamConfigList>");
        builder.append("</Stream>");
        String xml = builder.toString();
        LogUtil.e("更新码流配置参数：" + xml);
        // A blank line (CRLF CRLF) separates the request line from the XML body, in the manner of
        // an HTTP request.
        String cmd = "PUT /Streams/1\r\n\r\n" + xml;
        DevicesManage.getInstance().cmd902(did, cmd, "");
        loadingDialog.showDialog();
    }

    @Override
    protected void resolveResult(Document document) {
        // Only a root named Stream is handled; replies with any other root are ignored here.
        String name = document.getRootElement().getName();
        if ("Stream".equals(name)) {
            resolveCodecData(document);
        }
    }

    /**
     * The listeners do nothing, so a selection change has no effect until onConfirmClick reads the
     * positions.
     */
    private void initSpinners() {
        spinner_stream_type = (Spinner) findViewById(R.id.spinner_stream_type);
        spinner_stream_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_codec = (Spinner) findViewById(R.id.spinner_codec);
        spinner_codec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_resolutions = (Spinner) findViewById(R.id.spinner_resolutions);
        spinner_resolutions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_frame_rates = (Spinner) findViewById(R.id.spinner_frame_rates);
        spinner_frame_rates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_bitrate_type = (Spinner) findViewById(R.id.spinner_bitrate_type);
        spinner_bitrate_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_fixed_quality = (Spinner) findViewById(R.id.spinner_fixed_quality);
        spinner_fixed_quality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Rebuilds all six adapters from currentConfig and selects each device value; it is called
     * after parsing and on each main/sub switch.
     */
    private void initUIDatas() {
        LogUtil.e(GsonUtil.objToString(currentConfig));
        streamTypeAdaper = new ArrayAdapter(this, android.R.layout.simple_spinner_item, currentConfig.getStreamTypeValues());
        streamTypeAdaper.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_stream_type.setAdapter(streamTypeAdaper);
        // The selection is looked up in the value list, while the adapter shows the label list, so
        // a label's position must match its value's position.
        initSpinnerIndex(spinner_stream_type, currentConfig.getStreamType(), currentConfig.getStreamTypes());

        spinnerCodecAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, currentConfig.getVideoCodecTypes());
        spinnerCodecAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_codec.setAdapter(spinnerCodecAdapter);
        initSpinnerIndex(spinner_codec, currentConfig.getVideoCodecType(), currentConfig.getVideoCodecTypes());

        spinnerResolutionsAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, currentConfig.getResolutions());
        spinnerResolutionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_resolutions.setAdapter(spinnerResolutionsAdapter);
        // The current resolution is matched as width*height, so width 1280 and height 720 look for
        // "1280*720" in the resolution list.
        initSpinnerIndex(spinner_resolutions, currentConfig.getResolutionWidth() + "*" + currentConfig.getResolutionHeight(), currentConfig.getResolutions());

        spinnerFrameRatesAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, currentConfig.getFrameRates());
        spinnerFrameRatesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_frame_rates.setAdapter(spinnerFrameRatesAdapter);
        initSpinnerIndex(spinner_frame_rates, currentConfig.getFrameRate(), currentConfig.getFrameRates());

        spinnerBitrateTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, currentConfig.getBitrateTypeValues());
        spinnerBitrateTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_bitrate_type.setAdapter(spinnerBitrateTypeAdapter);
        // As with stream type, the labels come from getBitrateTypeValues while the lookup uses
        // getBitrateTypes.
        initSpinnerIndex(spinner_bitrate_type, currentConfig.getBitrateType(), currentConfig.getBitrateTypes());

        spinnerFixedQualityAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, currentConfig.getFixedQualitys());
        spinnerFixedQualityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_fixed_quality.setAdapter(spinnerFixedQualityAdapter);
        // The labels are getFixedQualitys, but the current value is found in
        // getFixedQualityIndexs, which updateConfigs also sends.
        initSpinnerIndex(spinner_fixed_quality, currentConfig.getFixedQuality(), currentConfig.getFixedQualityIndexs());
    }

    /**
     * Selects the position of value in list; a missing value falls back to the first entry, e.g.
     * value "C" in ["A", "B"] gives indexOf -1 and then 0.
     */
    private void initSpinnerIndex(Spinner spinner, String value, List<String> list) {
        int index = list.indexOf(value);
        if (index < 0) {
            index = 0;
        }
        spinner.setSelection(index);
    }

    /**
     * Builds configs from one Stream reply: main capabilities, merged sub capabilities and codecs
     * are gathered first, then each StreamConfig is turned into a model and given those lists.
     */
    private void resolveCodecData(Document document) {
        List<EncodeCapModel> encodeCapModelList = new ArrayList<>();
        List<EncodeCapModel> subEncodeModelList = new ArrayList<>();
        List<EncodeCodecModel> encodeCodecModelList = new ArrayList<>();
        configs = new ArrayList<>();
        // The absolute XPath returns dom4j nodes as a raw List, cast so the loop can use Element.
        List<Element> mainEles = (List) document.selectNodes("/Stream/StreamCapability/MainStreamCapabilityList/MainStreamCapability");
        Set<String> mainId = new HashSet<>();
        Set<String> subId = new HashSet<>();
        for (Element element : mainEles) { //主码流信息
            String id = element.element("ID").getTextTrim();
            String resolutionWidth = element.element("ResolutionWidth").getTextTrim();
            String resolutionHeight = element.element("ResolutionHeigth").getTextTrim();
            String maxFrame = element.element("MaxFrameRate").getTextTrim();
            // Main capabilities are kept once per ID: the first element with an ID wins, later
            // duplicates are skipped, but their sub capability lists are still scanned.
            if (!mainId.contains(id)) {
                mainId.add(id);
                encodeCapModelList.add(new EncodeCapModel(id, resolutionWidth, resolutionHeight, maxFrame));
            }
            LogUtil.e("id == " + id + " , width == " + resolutionWidth + " , height == " + resolutionHeight + " , maxFrame == " + maxFrame);
            Element subEle = element.element("SubStreamCapabilityList");
            List<Element> capabilityEles = subEle.elements("StreamCapability"); //每个主码对应的子码流信息
            for (Element capabilityEle : capabilityEles) { //子码流信息
                String subId_config = capabilityEle.element("ID").getTextTrim();
                String subResolutionWidth = capabilityEle.element("ResolutionWidth").getTextTrim();
                String subResolutionHeight = capabilityEle.element("ResolutionHeigth").getTextTrim();
                String subMaxFrame = capabilityEle.element("MaxFrameRate").getTextTrim();
                // subId is shared across every main capability, so sub capabilities are merged
                // into one list with each ID kept only at its first occurrence.
                if (!subId.contains(subId_config)) {
                    subId.add(subId_config);
                    subEncodeModelList.add(new EncodeCapModel(subId_config, subResolutionWidth, subResolutionHeight, subMaxFrame));
                }
            }
        }
        LogUtil.e("subCap == " + GsonUtil.objToString(subEncodeModelList));
        // Codecs are not deduplicated; each streamCodecCapability element adds one entry, in
        // document order.
        List<Element> elements = (List) document.selectNodes("/Stream/StreamCapability/CodecCapabilityList/streamCodecCapability");
        for (Element element : elements) { //编码一览
            String id_k = element.element("ID").getText().trim();
            String codec = element.element("Codec").getText().trim();
            LogUtil.e("ID == " + id_k + " , Codec == " + codec);
            encodeCodecModelList.add(new EncodeCodecModel(id_k, codec));
        }
        List<Element> streamConfigs = (List) document.selectNodes("/Stream/StreamConfigList/StreamConfig");
        for (Element streamConfig : streamConfigs) { //StreamConfig参数
            String id_v = streamConfig.element("ID").getText().trim();
            String streamType = streamConfig.element("StreamType").getText().trim();
            String videoCodecType = streamConfig.element("VideoCodecType").getText().trim();

            String resolutionWidth = streamConfig.element("ResolutionWidth").getText().trim();
            String resolutionHeigth = streamConfig.element("ResolutionHeigth").getText().trim();
            String frameRate = streamConfig.element("FrameRate").getText().trim();
            String bitrateType = streamConfig.element("BitrateType").getText().trim();
            String bitrate = streamConfig.element("Bitrate").getText().trim();
            String fixedQuality = streamConfig.element("FixedQuality").getText().trim();
            String keyFrameInterval = streamConfig.element("keyFrameInterval").getText().trim();
            LogUtil.e("ID == " + id_v + " , StreamType == " + streamType + " , VideoCodecType == " + videoCodecType
                    + " , ResolutionWidth == " + resolutionWidth + " , ResolutionHeigth == " + resolutionHeigth
                    + " , FrameRate == " + frameRate + " , BitrateType == " + bitrateType + " , Bitrate == "
                    + bitrate + " , FixedQuality == " + fixedQuality + " , keyFrameInterval == " + keyFrameInterval);
            // A StreamConfig is kept only if its VideoCodecType equals some listed codec; the
            // break stops a codec listed twice from adding the same config twice.
            for (EncodeCodecModel codecModel : encodeCodecModelList) {
                if (codecModel.getCodec().equals(videoCodecType)) {
                    configs.add(new EncodeConfigModel(id_v, streamType, videoCodecType, resolutionWidth, resolutionHeigth, frameRate, bitrateType, bitrate, fixedQuality, keyFrameInterval));
                    break;
                }
            }
        }
        for (EncodeConfigModel config : configs) {//每个StreamConfig都添加能力和一览数据
            // ID "1" is treated as the main stream: it gets the main capabilities and becomes the
            // initial currentConfig. Every other ID gets the merged sub capabilities. If no config
            // has ID "1", currentConfig stays as before, and the UI is not refreshed while it is null.
            if ("1".equals(config.getId())) {
                config.setEncodeCapModels(encodeCapModelList);
                currentConfig = config;
            } else {
                config.setEncodeCapModels(subEncodeModelList);
            }
            // Every config, main or sub, receives the full codec list, including codecs other than
            // its own.
            config.setCodecs(encodeCodecModelList);
        }
        LogUtil.e("configs == " + GsonUtil.objToString(configs));
        if (currentConfig != null) {
            initUIDatas();
        }
    }
}
