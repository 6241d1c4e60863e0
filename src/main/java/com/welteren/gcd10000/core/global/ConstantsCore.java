/*
 * Holds the shared constants and a few mutable globals of the device layer: command header sizes
 * and sync codes, channel bytes, command codes, frame, codec and quality ids, and result strings.
 * Nested classes group the values by use, and every Action string is PACKAGE_NAME plus a suffix.
 * DevicesOperate.receiveCommand uses COMMAND_LENGTH as the size of a command header and compares
 * the header's code field with eZWP2P_CMD values. The non-final static fields (SCREENSHOT_DIR,
 * lMaxVideoBuff, lMaxMemory and the two decoder arrays) are process-wide state with no locking in
 * this class.
 */
package com.welteren.gcd10000.core.global;

import android.os.Environment;

public class ConstantsCore {

    /**
     * Prefix of every Action string and of P2P.RET_AUTH. It ends with a dot, so PACKAGE_NAME +
     * "RET_AUTH" needs no separator. These are compile-time constant expressions, which Java
     * copies into each class that uses them, so after a change every such class has to be
     * recompiled to see the new strings.
     */
    public static final String PACKAGE_NAME = "com.welteren.gcd10000.";
    
    /**
     * Evaluated once, when ConstantsCore is first initialized. String concatenation turns the File
     * from Environment.getExternalStorageDirectory() into its path and appends a fixed subpath
     * that ends in a slash. For example, a storage path of /storage/emulated/0 yields that path
     * plus the subpath, so a file name can be added directly. The field is not final, so any code
     * may reassign it, and later readers see the new value.
     */
    public static String SCREENSHOT_DIR = Environment.getExternalStorageDirectory() + "/screenshot/welteren/";

    public static final String PROTOCOL_HEAD = "p6s---";

    public static final String CHANNEL = "channel";

    public static final String DID = "DID";

    public static final String RESULT = "result";

    /**
     * lMaxVideoBuff and lMaxMemory are plain mutable statics that start at 0, and this class never
     * assigns them. Without volatile or a lock, a write made on one thread is not guaranteed to be
     * visible on another.
     */
    public static long lMaxVideoBuff = 0;

    public static long lMaxMemory = 0;

    /**
     * Both decoder arrays hold 16 ints that start at 0 and are shared by the whole process. Their
     * size is the literal 16, not STREAM_CHANNEL_MAX, so editing that constant does not resize
     * them. The fields are also non-final, so the arrays can be replaced as well as written.
     */
    public static int[] m_nInitH264DecoderMore = new int[16];

    public static int[] m_nInitH265DecoderMore = new int[16];

    public static final String PROTOCOL_HTTP_HEAD = "http://";

    public static final String HTTP_GET = "GET";

    public static final String HTTP_PUT = "PUT";

    /**
     * The three sync codes are distinct ints that lie close together. AV_SYNC_CODE_PLAYBACK is
     * AV_SYNC_CODE + 1 and COMMAND_SYNC_CODE is AV_SYNC_CODE - 2, so the three differ only in
     * their lowest bits.
     */
    public static final int COMMAND_SYNC_CODE = -16776797;

    /**
     * Header size of a received command. DevicesOperate.receiveCommand drops any buffer shorter
     * than this. It reads the serial id from bytes 0-3, the command code from bytes 4-5 and the
     * payload length from bytes 12-15, then decodes the payload from offset 16. For example, a
     * 40-byte buffer allows a payload length of 1 to 24.
     */
    public static final int COMMAND_LENGTH = 16;

    public static final int COMMAND_AUDIO_LENGTH = 76;

    public static final int AV_SYNC_CODE = -16776795;

    public static final int AV_SYNC_CODE_PLAYBACK = -16776794;

    public static final int INIT_MIN_FRAME = 3;

    public static final int LOCAL_LENGTH_HEAD = 19;

    /**
     * The array length follows LOCAL_LENGTH_HEAD, so it is 19. final fixes only the reference: any
     * code can overwrite the bytes, and every reader sees the same shared array.
     */
    public static final byte[] LOCAL_FILE_HEAD = new byte[LOCAL_LENGTH_HEAD];

    /**
     * The five channel bytes are the consecutive values 0 to 4, and no two of them are equal.
     */
    public static final byte CHANNEL_COMMAND = 0x00;   // 设备命令

    public static final byte CHANNEL_DATA = 0x01;   // 视频

    public static final byte CHANNEL_PUSH = 0x02;      // 报警DISCOVERY

    public static final byte CHANNEL_AUDIO = 0x03;   // 对讲

    public static final byte CHANNEL_FILE = 0x04;

    public static final int READ_LONG_TIMEOUT = 150;

    public static final int READ_SHORT_TIMEUT = 20;

    /**
     * Equal to the length of the two decoder arrays above, although those arrays are sized by
     * their own literal.
     */
    public static final int STREAM_CHANNEL_MAX = 16;
    /**
     * Each value is PACKAGE_NAME plus a suffix. The suffix does not always match the field name;
     * several drop the RET_ prefix and a few differ in other ways. The string value, not the field
     * name, is what sender and receiver must share.
     */
    public static class Action{
        /**
         * 收到报警推送的消息
         */
        public static final String RET_MSG_NOTIFY = PACKAGE_NAME + "RET_MSG_NOTIFY";

        public static final String RET_DEVICEINFO = PACKAGE_NAME + "RET_DEVICEINFO";

        public static final String RET_SNAPSHOT = PACKAGE_NAME + "RET_SNAPSHOT";

        public static final String RET_AUTH = PACKAGE_NAME + "RET_AUTH";

        public static final String RET_AUTHV2 = PACKAGE_NAME + "RET_AUTHV2";

        public static final String RET_MODIFY_PWD = PACKAGE_NAME + "RET_MODIFY_PWD";

        public static final String RET_START_UPGRADE = PACKAGE_NAME + "RET_START_UPGRADE";

        public static final String RET_STOP_UPGRADE = PACKAGE_NAME + "RET_STOP_UPGRADE";

        public static final String RET_OPENSTREAM = PACKAGE_NAME + "RET_OPENSTREAM";

        public static final String RET_CLOSESTREAM = PACKAGE_NAME + "RET_CLOSESTREAM";

        public static final String RET_START_TALK = PACKAGE_NAME + "RET_START_TALK";

        public static final String RET_STOP_TALK = PACKAGE_NAME + "RET_STOP_TALK";

        public static final String RET_SPEAK = PACKAGE_NAME + "RET_SPEAK";

        public static final String RET_REMOTE_REBOOT = PACKAGE_NAME + "RET_REMOTE_REBOOT";

        public static final String RET_GET_SDCARD_INFO = PACKAGE_NAME + "RET_GET_SDCARD_INFO";

        public static final String RET_GET_SDCARD_FORMATTING_PROCESS = PACKAGE_NAME + "RET_GET_SDCARD_FORMATTING_PROCESS";

        public static final String RET_GET_VENC_PROMPT = PACKAGE_NAME + "RET_GET_VENC_PROMPT";

        public static final String RET_SET_VENC_PROMPT = PACKAGE_NAME + "RET_SET_VENC_PROMPT";

        /**
         * Unlike most entries, the light pair drops RET_ from its value, so RET_GET_LIGHT is
         * PACKAGE_NAME + "GET_LIGHT".
         */
        public static final String RET_GET_LIGHT = PACKAGE_NAME + "GET_LIGHT";

        public static final String RET_SET_LIGHT = PACKAGE_NAME + "SET_LIGHT";

        public static final String RET_SCREENSHOT_BY_HTTP = PACKAGE_NAME + "RET_SCREENSHOT_BY_HTTP";

        public static final String RET_RESUME_FACTORY = PACKAGE_NAME + "RET_RESUME_FACTORY";

        /**
         * The value ends in RET_GET_NETWORK_INFO, not NETCARD as the field name reads.
         */
        public static final String RET_GET_NETCARD_INFO = PACKAGE_NAME + "RET_GET_NETWORK_INFO";

        public static final String RET_ENTER_AP_MODE = PACKAGE_NAME + "RET_ENTER_AP_MODE";

        public static final String RET_GET_NETCFG = PACKAGE_NAME + "RET_GET_NETCFG";

        public static final String RET_SET_NETCFG = PACKAGE_NAME + "RET_SET_NETCFG";

        public static final String RET_GET_AP_LIST = PACKAGE_NAME + "RET_GET_AP_LIST";

        /**
         * Shares its suffix with eZWP2P_CMD.GET_SET_CONFIG_BY_HTTP (902). That is the one command
         * whose whole raw buffer receiveCommand passes on to DevicesManage.receiveCmd.
         */
        public static final String GET_SET_CONFIG_BY_HTTP = PACKAGE_NAME + "GET_SET_CONFIG_BY_HTTP";


        /**
         * RET_TOO_MANY_CLIENT and the two front-device entries below also omit RET_ from their
         * values.
         */
        public static final String RET_TOO_MANY_CLIENT = PACKAGE_NAME + "TOO_MANY_CLIENT";

        public static final String RET_GET_FRONT_DEVICE_LIST = PACKAGE_NAME + "GET_FRONT_DEVICE_LIST";

        public static final String RET_GET_FRONT_DEVICE_STATUS_LIST = PACKAGE_NAME + "GET_FRONT_DEVICE_STATUS_LIST";

        public static final String RET_GET_FIREWARE_DESC_LIST = PACKAGE_NAME + "RET_GET_FIREWARE_DESC_LIST";

        public static final String RET_GET_UPGRADE_STATUS = PACKAGE_NAME + "RET_GET_UPGRADE_STATUS";


        public static final String RET_DEVICECAP = PACKAGE_NAME + "RET_DEVICECAP";

        public static final String RET_SET_DEVICETIME = PACKAGE_NAME + "RET_SET_DEVICETIME";

        public static final String RET_GET_DEVICEQUALITY = PACKAGE_NAME + "RET_GET_DEVICEQUALITY";

        public static final String RET_SET_DEVICEQUALITY = PACKAGE_NAME + "RET_SET_DEVICEQUALITY";

        public static final String RET_GET_DEVICETIME = PACKAGE_NAME + "RET_GET_DEVICETIME";

        public static final String RET_GET_WIFI_INFO = PACKAGE_NAME + "RET_GET_WIFI_INFO";

        public static final String RET_SET_WIFI_INFO = PACKAGE_NAME + "RET_SET_WIFI_INFO";

        public static final String RET_GET_RECORD_SCHEDULE = PACKAGE_NAME + "RET_GET_RECORD_SCHEDULE";

        public static final String RET_SET_RECORD_SCHEDULE = PACKAGE_NAME + "RET_SET_RECORD_SCHEDULE";

        public static final String RET_GET_IRCUT_SETTING = PACKAGE_NAME + "RET_GET_IRCUT_SETTING";

        public static final String RET_SET_IRCUT_SETTING = PACKAGE_NAME + "RET_SET_IRCUT_SETTING";

        public static final String RET_GET_MIRROR_MODE = PACKAGE_NAME + "RET_GET_MIRROR_MODE";

        public static final String RET_SET_MIRROR_MODE = PACKAGE_NAME + "RET_SET_MIRROR_MODE";

        public static final String RET_GET_EMAIL_SETTING = PACKAGE_NAME + "RET_GET_EMAIL_SETTING";

        public static final String RET_SET_EMAIL_SETTING = PACKAGE_NAME + "RET_SET_EMAIL_SETTING";

        public static final String RET_PLAYBACK_MANAGE_CHANNEL = PACKAGE_NAME + "RET_PLAYBACK_MANAGE_CHANNEL";
        public static final String RET_GET_RECORDINFO_BY_DAY = PACKAGE_NAME + "RET_GET_RECORDINFO_BY_DAY";

        public static final String RET_GET_RECORDINFO_BY_MONTH = PACKAGE_NAME + "RET_GET_RECORDINFO_BY_MONTH";

        public static final String RET_PLAYBACK_START = PACKAGE_NAME + "RET_PLAYBACK_START";

        public static final String RET_PLAYBACK_SPEED = PACKAGE_NAME + "RET_PLAYBACK_SPEED";

        public static final String RET_PLAYBACK_SEEK = PACKAGE_NAME + "RET_PLAYBACK_SEEK";

        public static final String RET_PLAYBACK_PAUSE = PACKAGE_NAME + "RET_PLAYBACK_PAUSE";

        public static final String RET_PLAYBACK_CLOSE = PACKAGE_NAME + "RET_PLAYBACK_CLOSE";

        public static final String RET_SET_MOTION = PACKAGE_NAME + "RET_SET_MOTION";

        public static final String RET_GET_MOTION = PACKAGE_NAME + "RET_GET_MOTION";

        public static final String RET_SET_DST = PACKAGE_NAME + "RET_SET_DST";

        public static final String RET_GET_DST = PACKAGE_NAME + "RET_GET_DST";

        public static final String RET_SET_CODEC_CFG = PACKAGE_NAME + "RET_SET_CODEC_CFG";

        public static final String RET_GET_CODEC_CFG = PACKAGE_NAME + "RET_GET_CODEC_CFG";

        public static final String RET_SET_OSD = PACKAGE_NAME + "RET_SET_OSD";

        public static final String RET_GET_OSD = PACKAGE_NAME + "RET_GET_OSD";

        public static final String RET_PTZ_CAP = PACKAGE_NAME + "RET_PTZ_CAP";

        public static final String RET_PTZ_NORMAL = PACKAGE_NAME + "RET_PTZ_NORMAL";

        public static final String RET_PTZ_PRESET = PACKAGE_NAME + "RET_PTZ_PRESET";

        public static final String RET_PTZ_TRACK = PACKAGE_NAME + "RET_PTZ_TRACK";

        public static final String RET_PTZ_CRUISE = PACKAGE_NAME + "RET_PTZ_CRUISE";

        public static final String RET_AUDIOSTART = PACKAGE_NAME + "RET_AUDIOSTART";

        /**
         * The three download values and the three entries after RET_FORMAT_SDCARD also omit RET_,
         * for example PACKAGE_NAME + "DOWNLOAD".
         */
        public static final String RET_START_DOWNLOAD = PACKAGE_NAME + "START_DOWNLOAD";

        public static final String RET_DOWNLOAD = PACKAGE_NAME + "DOWNLOAD";

        public static final String RET_STOP_DOWNLOAD = PACKAGE_NAME + "STOP_DOWNLOAD";

        public static final String RET_AUDIOSTOP = PACKAGE_NAME + "RET_AUDIOSTOP";

        public static final String RET_MESSAGE = PACKAGE_NAME + "RET_MESSAGE";

        public static final String RET_FORMAT_SDCARD = PACKAGE_NAME + "RET_FORMAT_SDCARD";

        public static final String RET_SET_DEVICE_UPDATE = PACKAGE_NAME + "SET_DEVICE_UPDATE";

        public static final String RET_SET_FRONT_DEVICE_LIST = PACKAGE_NAME + "SET_FRONT_DEVICE_LIST";

        public static final String RET_GET_DEVICE_VERSION = PACKAGE_NAME + "GET_DEVICE_VERSION";

        public static final String ACTION_COUNTRY_CHOOSE = PACKAGE_NAME + "ACTION_COUNTRY_CHOOSE";

        public static final String GET_DEVICES_STATE = PACKAGE_NAME + "GET_DEVICES_STATE";

        /**
         * The value is PACKAGE_NAME + "LOCAL_PLAYBACK_FINISH", without the G in the field name.
         */
        public static final String RET_GLOCAL_PLAYBACK_FINISH = PACKAGE_NAME + "LOCAL_PLAYBACK_FINISH";

        public static final String RET_REMOTE_IMAGE_DOWNLOAD_FINISH = PACKAGE_NAME + "REMOTE_IMAGE_DOWNLOAD_FINISH";

    }

    /**
     * Bare literals with no PACKAGE_NAME prefix, unlike the Action strings; DeviceType below
     * follows the same pattern.
     */
    public static class CommandResult {
        public static final String AUTH_SUCCESS = "ok";

        public static final String AV_FAILED = "failed";
    }

    /**
     * Holds the same value as Action.RET_AUTH. Both are compile-time constants, so Java interns
     * them as one String instance, and any match on one also matches the other.
     */
    public static class P2P {
        public static final String RET_AUTH = PACKAGE_NAME + "RET_AUTH";
    }


    public static class DeviceType{
        public static final String NGL= "NGL";
        public static final String NGLS="NGLS";
        public static final String KYPTP="KYPTP";

        public static final String ZWYZ = "ZWYZ";
        public static final String IOTB = "IOTB";
        public static final String SZWAAA = "SZWAAA";
    }

    /**
     * Command codes are grouped in numeric bands: 0-21, 100-109, 200-221, 300-320, 400-408,
     * 500-502, 600-602, 702-705, 800, 900-906, 1100-1104 and 10001-10004. They are not declared in
     * numeric order, so check the whole class before choosing a new value; no two codes here are
     * equal. receiveCommand reads the code from two bytes, and the largest code, 10004, fits in 16
     * bits.
     */
    public static class eZWP2P_CMD
    {
        public static final int CLIENT_NUMBER = 0; // 客户端数目
        public static final int RANDOM = 10;        // 内部请求随机
        public static final int AUTH = 11;      // 鉴权
        public static final int MODIFY_PASSWORD = 12; // 修改密码
        public static final int GET_FIREWARE_DESC_LIST = 13; // 获取固件描述信息列表
        public static final int START_UPGRADE = 14;    // 开始升级
        public static final int STOP_UPGRADE = 15;     // 停止升级
        public static final int GET_UPGRADE_STATUS = 16;      // 获取升级进度
        public static final int RESUME_FACTORY = 17;        // 恢复出厂设置
        public static final int AUTHV2 = 20;                // 安全鉴权
        public static final int MSG_NOTIFY = 21;        // 收到消息推送

        public static final int OPENSTREAM = 100;         // 打开音视频命令
        public static final int CLOSESTREAM = 101;     // 关闭音视频命令
        public static final int AUDIOSTART = 102;       // 打开音频命令
        public static final int AUDIOSTOP = 103;        // 关闭音频频命令
        public static final int START_TALK = 104;        // 开始发送语音命令
        public static final int SPEAK = 105;                  // 传送语音数据
        public static final int STOP_TALK = 106;         // 停止发送语音命令
        public static final int START_DOWNLOAD = 107;         // 开始下载录像
        public static final int DOWNLOAD = 108;                      // 录像下载数据
        public static final int STOP_DOWNLOAD = 109;         // 停止下载录像
        /**
         * Declared among the 100-band stream commands, but its value, 1103, belongs to the 1100
         * band with the front-device commands.
         */
        public static final int SUPPORT_CLIENT_PROTO_CAP = 1103;// 获取协议能力

        public static final int REMOTE_REBOOT = 501;    // 重启设备
        /**
         * Declared after REMOTE_REBOOT even though its value, 500, is lower; declaration order
         * carries no meaning here.
         */
        public static final int SNAPSHOT = 500;   // 远程截屏
        public static final int GET_NETCARD_INFO = 502;   // 获取网卡信息

        public static final int GET_SDCARD_INFO = 600;   //获取SD卡信息
        public static final int FORMAT_SDCARD = 601;     //格式化SD卡信息
        public static final int GET_SDCARD_FORMATTING_PROCESS = 602; //检查SD卡格式化进度

        public static final int MESSAGE = 800;   // 远程信息
        /**
         * The 700 band is split: 700 and 701 are eBroadcastCMD.GET_WIFI_INFO and SET_WIFI_INFO,
         * and 702-705 are here.
         */
        public static final int ENTER_AP_MODE = 702; // 获取设备进入aq热点模式
        public static final int GET_NETCFG = 703;    // 获取联网配置信息
        public static final int SET_NETCFG = 704;   // 设置联网配置信息
        public static final int GET_AP_LIST = 705;    // 获取wifi列表


        public static final int DEVICEINFO = 200;      // 获取设备信息
        public static final int DEVICECAP = 201;        // 获取设备能力
        public static final int GET_DEVICETIME = 202;       // 获取设备系统时间
        public static final int SET_DEVICETIME = 203;       // 设置设备时间
        public static final int GET_QUALITY = 204;      // 获取设备分辨率
        public static final int SET_QUALITY = 205;    // 设置设备分辨率
        public static final int GET_RECORD_SCHEDULE = 206;  // 获取录像计划
        public static final int SET_RECORD_SCHEDULE = 207;  // 远程录像计划设置
        public static final int GET_IRCUT_SETTING = 208;   // 获取 IRCUT 设置情况
        public static final int SET_IRCUT_SETTING = 209;  // 设置 IRCUT 设置情况
        public static final int GET_MIRROR_MODE = 210;  // 获取镜像模式
        public static final int SET_MIRROR_MODE = 211;  // 设置镜像模式
        public static final int GET_EMAIL_SETTING = 212;  // 获取邮件设置
        public static final int SET_EMAIL_SETTING = 213;  // 设置邮件设置
        public static final int GET_MOTION = 214;         // 获取动态检测设置
        public static final int SET_MOTION = 215;         // 设置动态检测设置
        public static final int GET_DST = 216;         // 获取夏令制设置
        public static final int SET_DST = 217;         // 设置夏令时设置
        public static final int GET_CODEC_CFG = 218;         // 获取图像编码设置
        public static final int SET_CODEC_CFG = 219;         // 设置图像编码设置
        public static final int GET_OSD = 220;         // 获取叠加OSD设置
        public static final int SET_OSD = 221;         // 设置叠加OSD设置

        public static final int PTZ_CAP = 300;    // 获取云台能力
        public static final int PTZ_NORMAL = 301;    // 控制云台动作
        public static final int PTZ_PRESET = 302;    // 控制云台预置点
        public static final int PTZ_TRACK = 303;  // 轨迹巡航
        public static final int PTZ_CRUISE = 304;  // 云台巡航

        public static final int PTZ_CONTROL = 320;  // 控制云台

        public static final int GET_VENC_PROMPT = 900;
        public static final int SET_VENC_PROMPT = 901;

        /**
         * 902 is the only code receiveCommand treats specially. For it, the full received buffer,
         * header included, goes to DevicesManage.receiveCmd along with the decoded string.
         */
        public static final int GET_SET_CONFIG_BY_HTTP = 902;
        public static final int SET_DEVICE_UPDATE = 903;
        public static final int SET_DEVICE_UPDATE_STATUS = 904;
        public static final int GET_LIGHT = 905;
        public static final int SET_LIGHT = 906;

        // 录像
        public static final int GET_RECORDINFO_BY_MONTH = 400;    // 获取月份有录像信息
        public static final int GET_RECORDINFO_BY_DAY = 401;    // 获取日录像信息

        // 本地回放命令
        public static final int PLAYBACK_START = 402;      // 开始回放
        public static final int PLAYBACK_SPEED = 403;      // 设置文件回放的速度信息
        public static final int PLAYBACK_MANAGE_CHANNEL = 404;      // 设置回放通道
        public static final int PLAYBACK_SEEK = 405;      // 秒回放时定位
        public static final int PLAYBACK_CLOSE = 406;      // 关闭回放
        public static final int PLAYBACK_PAUSE = 407;      // 暂停继续播放
        public static final int RECORD_CONTROL = 408;      // 本地录像操作
        /**
         * The 10001-10004 codes sit far above every other band. They are declared among the
         * playback commands, with CUT_PHOTO (10001) last.
         */
        public static final int RECORDING = 10002;      // 正在本地录像
        public static final int PLAYBACK_AUDIO_OPEN = 10003;      // 开始回放音频
        public static final int PLAYBACK_AUDIO_CLOSE = 10004;      // 关闭回放音频
        public static final int CUT_PHOTO = 10001;      // 抓拍

        // 前端设备发现相关命令
        public static final int GET_FRONT_DEVICE_LIST = 1100;   // 获取前端设备列表
        public static final int SET_FRONT_DEVICE_LIST = 1101;   // 设置前端设备列表
        public static final int GET_FRONT_DEVICE_STATUS_LIST = 1104;   // 获取前端设备状态
        /**
         * Declared after 1104. Counting SUPPORT_CLIENT_PROTO_CAP (1103), the band covers 1100 to
         * 1104 with no gaps.
         */
        public static final int GET_DETECTED_DEVICE_LIST = 1102;


    }

    /**
     * Only I, P and AUDIO are single bits. INTELL, 0x86, shares a bit with FRAMETYPE_P (0x86 &
     * 0x02 is 0x02), so a bit test for P also matches INTELL, while comparing for equality keeps
     * the four types apart.
     */
    public static class ZWP2P_FRAMETYPE
    {
        public static final int FRAMETYPE_I = 0x01;
        public static final int FRAMETYPE_P = 0x02;
        public static final int FRAMETYPE_AUDIO = 0x08;
        public static final int FRAMETYPE_INTELL = 0x86;
    }

    /**
     * Video ids lie in 76-80 and audio ids in 137-144, so the two groups do not overlap. UNKNOWN,
     * 0, is outside both ranges.
     */
    public static class ZWP2P_CODECID
    {
        public static final int UNKNOWN = 0;		//Unknown codec id
        public static final int VIDEO_H264 = 78;
        public static final int VIDEO_MJPEG = 79;
        public static final int VIDEO_H263 = 77;
        public static final int VIDEO_MPEG4 = 76; 	// MEDIA_MPEG4
        public static final int VIDEO_H265 = 80;
        public static final int AUDIO_G711U = 137;
        public static final int AUDIO_G711A = 138;
        public static final int AUDIO_ADPCM = 139;
        public static final int AUDIO_PCM = 140;
        public static final int AUDIO_SPEEX = 141;
        public static final int AUDIO_MP3 = 142;
        public static final int AUDIO_G726 = 143;
        public static final int AUDIO_AAC = 144;
    }

    public static class SIO_TYPE
    {
        public static final int UNKN = 0;
        public static final int VIDEO = 1;
        public static final int AUDIO = 2;
    }

    /**
     * Values run from 0 to 6. SUPPER, declared last, takes 6, so comparing by value places it
     * after MIN.
     */
    public static class ZWP2P_QUALITY_LEVEL
    {
        public static final int UNKNOWN = 0;
        public static final int MAX = 1;
        public static final int HIGH = 2;
        public static final int MIDDLE = 3;
        public static final int LOW = 4;
        public static final int MIN = 5;
        public static final int SUPPER = 6;
    }
    /**
     * 700 and 701 fill the gap just below eZWP2P_CMD.ENTER_AP_MODE (702), and neither collides
     * with any eZWP2P_CMD value.
     */
    public static class eBroadcastCMD{
        public static final int GET_WIFI_INFO = 700;
        public static final int SET_WIFI_INFO = 701;
    }

}
