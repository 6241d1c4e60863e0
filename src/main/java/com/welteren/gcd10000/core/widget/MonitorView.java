/*
 * Builds a paged grid of live-video cells inside a caller-supplied LinearLayout, with one, four,
 * nine or sixteen cells per page, and later finds those views again by id. Each view's id is a
 * base constant plus its global cell index, or plus its page index for page and row containers, so
 * every later method rebuilds the same sum through the activity's findViewById. The create*
 * methods build pages, rows and cells. The view*, hideAll*, isSelectedChannel* and fullScreenView*
 * methods then switch visibility, backgrounds and sizes on the views already attached. Most
 * lookups are used without a null check, so the matching create method must have run and its
 * output must sit under the activity's content view first. Drawables and layout params are static
 * and shared by every cell. Tapping a cell's refresh panel sends the RECONNECT_DEVICE_SUCCESS
 * broadcast carrying that cell's index.
 */
package com.welteren.gcd10000.core.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.main.MainActivity;
import com.bradelin.hdwificambrazil.main.model.DevicesModel;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.model.DeviceModel;
import com.bradelin.hdwificambrazil.util.NetConnUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频通道视图元素管理
 */
@SuppressLint("WrongConstant")
public class MonitorView {


    /**
     * Cell-level bases are 1000 apart, so a cell index must stay below 1000 to keep the id kinds
     * from overlapping. For example, cell 5 has Monitor id 14005, container 13005 and header
     * 15005.
     */
    public static final int HEADER_ID = 15000;
    public static final int IMAGE_ID = 18000;
    public static final int MAIN_ID = 11000;
    /**
     * Broadcast action sent by setRefreshReconnect; receivers read the tapped cell's index from
     * the "position" int extra.
     */
    public static final String RECONNECT_DEVICE_SUCCESS = "MonitorView_RECORD_DEVICE_SUCCESS";

    /**
     * This field and the other static drawables and params are assigned once in the static block
     * at the end of the class. That block runs after the field initializers above it, such as
     * m_size.
     */
    private static final Drawable m_addDrawable;
    private static final RelativeLayout.LayoutParams m_headerViewParams;
    /**
     * The four row bases are only 100 apart, so a page index must stay below 100 to keep rows of
     * different kinds distinct. Page 1's top row is 12001 and its bottom row is 12101.
     */
    public static final int FORMAT_UP_ID = 12000;
    public static final int FORMAT_DOWN_ID = 12100;

    /**
     * Fills the whole cell, so the Monitor covers everything inside the cell's 1 dp padding.
     */
    private static final RelativeLayout.LayoutParams m_monitorRelativeParams;
    public static final int MONITOR_ID = 14000;

    /**
     * Square of progress_width_height; the constructor adds the rule that centres it.
     */
    private static final RelativeLayout.LayoutParams m_progressParams;
    public static final int PROGRESSBAR_ID = 16000;

    /**
     * Square of device_iv_width for the record icon; the constructor adds the rules that pin it to
     * the bottom-right corner.
     */
    private static final RelativeLayout.LayoutParams m_rerordParams;
    private static final Drawable m_recordDrawable;
    public static final int REFRESH_ID = 19000;
    public static final int REFRESH_IV_ID = 20000;
    public static final int REFRESH_TV_ID = 21000;


    /**
     * MATCH_PARENT both ways with weight 1, shared by every row and cell, so siblings in one
     * LinearLayout split the space equally. In a 4-grid page 810 px tall, each of the two rows
     * gets 405 px and each cell gets half a row. A sibling set to GONE gives its share to the
     * others.
     */
    public static final LinearLayout.LayoutParams m_LinearParams;
    /**
     * 通道图像下部区域视图(通道号 ， 通道 状态 ， 录像)
     */
    public static final int TEXT_ID = 17000;


    /**
     * The frame drawable marks the selected cell and the white drawable is the normal cell
     * background; the isSelectedChannel* methods swap between them.
     */
    private static final Drawable m_frameDrawable;
    private static final Drawable m_textDrawable;
    private static final Drawable m_refreshDrawable;
    private static final Drawable m_whiteDrawable;

    /**
     * Full cell width and device_tv_height tall; the constructor adds the rules that pin it to the
     * bottom-left.
     */
    private static final RelativeLayout.LayoutParams m_textParams;



    public static final int MONITOR_RL_ID = 13000;
    /**
     * Base edge in px of the refresh icon. The static block derives the full size used by the
     * 4-grid, the half size used by the 9-grid and the quarter size used by the 16-grid from it.
     */
    private static final int m_size = (int) HdwificambrazilApplication.Instance().getResources()
            .getDimension(R.dimen.default_48_dip);

    /**
     * One dp in pixels, applied on every side of each cell, so the cell's background drawable
     * shows only as a thin border around the Monitor.
     */
    private static final int m_padding;
    public static final int FORMAT_CENTER_ID = 12200;

    public static final int FORMAT_LAST_ID = 12300;

    /**
     * The three label sizes pair with the three icon sizes: m_textSize goes with the full icon,
     * m_smallTextSize with the half icon and m_minTextSize with the quarter icon.
     */
    private static final float m_smallTextSize = HdwificambrazilApplication.Instance()
            .getResources().getDimension(R.dimen.default_3_sp);
    private static final float m_minTextSize = HdwificambrazilApplication.Instance()
            .getResources().getDimension(R.dimen.default_2_sp);
    private static final float m_textSize = HdwificambrazilApplication.Instance()
            .getResources().getDimension(R.dimen.default_5_sp);
    private static final String m_refreshText = ResourceUtils.getString(R.string.offline);
    /**
     * These three sizes are swapped on the same icon by the view* methods when a grid changes
     * between single-cell and full-page display.
     */
    private static final LinearLayout.LayoutParams m_bigRefreshParams;
    private static final LinearLayout.LayoutParams m_smallRefreshParams;
    private static final LinearLayout.LayoutParams m_minRefreshParams;
    private static final LinearLayout.LayoutParams m_refreshTextParams;
    /**
     * Every lookup goes through this activity, so the grid must hang under its content view for
     * ids to resolve.
     */
    private Activity activity;
    /**
     * Shorter screen side in px, fixed at construction; page height is three quarters of it except
     * in the full-parent mode of fullScreenView*.
     */
    private int width;

    /**
     * Asked for its connection state each time a refresh panel is tapped.
     */
    private NetConnUtil netConn = null;

    /**
     * Measures the display once. A 1080×1920 screen and a 1920×1080 screen both give width 1080,
     * so the page height of 810 is the same in either orientation.
     */
    public MonitorView(Activity activity) {
        this.activity = activity;
        DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.heightPixels > dm.widthPixels) {
            this.width = dm.widthPixels;
        } else {
            this.width = dm.heightPixels;
        }

        // Kept for the lifetime of this object and used only by the refresh-panel click handler.
        this.netConn = new NetConnUtil(activity);

        // The layout params are static and shared by every cell. Re-adding the same verb on each
        // construction only sets it again.
        m_progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_headerViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        m_textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        m_rerordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        m_rerordParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    /**
     * Builds one row of a page with id baseId plus the page index. It keeps LinearLayout's default
     * horizontal orientation, so the cells added to it sit side by side, and it turns off clipping
     * so children may draw past the row's bounds.
     */
    private LinearLayout addFormatLL(int i, int baseId, int visibility) {
        LinearLayout ll = new LinearLayout(this.activity);
        ll.setLayoutParams(m_LinearParams);
        ll.setVisibility(visibility);
        ll.setId(baseId + i);
        ll.setClipChildren(false);
        return ll;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private ImageView addHeaderView(int position, int visibility) {
        ImageView headerImageView = new ImageView(this.activity, null);
        headerImageView.setBackground(m_addDrawable);
        headerImageView.setLayoutParams(m_headerViewParams);
        headerImageView.setId(position + HEADER_ID);
        headerImageView.setVisibility(visibility);
        return headerImageView;
    }

    /**
     * Builds the record indicator in the bottom-right corner. It always starts GONE.
     */
    private ImageView addImage(int i) {
        ImageView iv = new ImageView(this.activity, null);
        iv.setLayoutParams(m_rerordParams);
        iv.setBackground(m_recordDrawable);
        iv.setId(i + IMAGE_ID);
        iv.setVisibility(View.GONE);
        return iv;
    }

    /**
     * Builds the panel shown over a cell: an icon over a label, stacked vertically and centred,
     * with an id derived from location. The row argument picks the size set: 4 picks the full icon
     * and m_textSize, 9 picks the half icon and m_smallTextSize, and any other value, including
     * the 16 passed by createHexMonitor, picks the quarter icon and m_minTextSize.
     */
    private LinearLayout addImageRefresh(final int location, int row) {
        ImageView iv = new ImageView(this.activity, null);
        if (row == 4) {
            iv.setLayoutParams(m_bigRefreshParams);
        } else if (row == 9) {
            iv.setLayoutParams(m_smallRefreshParams);
        } else {
            iv.setLayoutParams(m_minRefreshParams);
        }
        iv.setBackground(m_refreshDrawable);
        TextView tv = new TextView(this.activity, null);
        tv.setLayoutParams(m_refreshTextParams);
        tv.setText(m_refreshText);
        tv.setTextColor(Color.WHITE);
        if (row == 4) {
            tv.setTextSize(m_textSize);
        } else if (row == 9) {
            tv.setTextSize(m_smallTextSize);
        } else {
            tv.setTextSize(m_minTextSize);
        }
        tv.setGravity(Gravity.CENTER);

        LinearLayout ll = new LinearLayout(this.activity);
        // Each panel gets its own params rather than a shared one because it carries its own
        // centring rule and 10 px side margins.
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearParams.leftMargin = 10;
        linearParams.rightMargin = 10;
        ll.setLayoutParams(linearParams);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        // Starts GONE. The view* methods read this visibility to choose between showing the
        // progress bar and leaving the panel alone.
        ll.setVisibility(View.GONE);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkConn() returns 2 and the activity's allowMobNet flag is false, the tap
                // only opens a confirmation dialog. Any other result broadcasts the reconnect at
                // once. The cast assumes the activity is a MainActivity.
                if (2 == MonitorView.this.netConn.checkConn()
                        && !((MainActivity) MonitorView.this.activity).allowMobNet) {
                    new AlertDialog.Builder(MonitorView.this.activity)
                            .setTitle(ResourceUtils.getString(R.string.dialog_net_check_title))
                            .setMessage(
                                    ResourceUtils
                                            .getString(R.string.dialog_net_check_message))
                            .setPositiveButton(ResourceUtils.getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            // OK sends the broadcast and then sets allowMobNet, so
                                            // later taps skip the dialog while the flag stays
                                            // true.
                                            MonitorView.setRefreshReconnect(location);

                                            ((MainActivity) MonitorView.this.activity).allowMobNet = true;
                                        }
                                    })
                            .setNegativeButton(ResourceUtils.getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        // Cancel does nothing. Because the dialog is not
                                        // cancellable, only its two buttons can close it.
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                        }
                                    }).setCancelable(false).show();
                } else {
                    MonitorView.setRefreshReconnect(location);
                }
            }
        });
        // The icon and label get their own ids so viewMoreBy* and viewSingleBy* can resize them
        // later without going through the panel.
        iv.setId(location + REFRESH_IV_ID);
        tv.setId(location + REFRESH_TV_ID);
        ll.addView(iv);
        ll.addView(tv);
        ll.setId(location + REFRESH_ID);
        return ll;
    }


    /**
     * Builds the vertical container for one page, with id MAIN_ID plus the page index. Its height
     * is width*3/4, e.g. 810 px when width is 1080, and gravity 16 equals Gravity.CENTER_VERTICAL.
     * It gets fresh params because fullScreenView* replaces them page by page.
     */
    private LinearLayout addMainLL(int i, int visibility) {
        LinearLayout mainLinearLayout = new LinearLayout(this.activity);

        LinearLayout.LayoutParams mainLinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.width * 3 / 4);
        mainLinearParams.gravity = 16;
        mainLinearLayout.setLayoutParams(mainLinearParams);
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mainLinearLayout.setId(i + MAIN_ID);
        mainLinearLayout.setVisibility(visibility);
        mainLinearLayout.setClipChildren(false);
        return mainLinearLayout;
    }

    @SuppressLint("ClickableViewAccessibility")
    private Monitor addMonitor(int i, String did, int channel ,int visibility) {
        Monitor mMonitor = new Monitor(this.activity, null);
        mMonitor.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mMonitor.setLayoutParams(m_monitorRelativeParams);
        mMonitor.setId(i + MONITOR_ID);
        mMonitor.setVisibility(visibility);
        mMonitor.support_zoom = false;

        mMonitor.setDID(did);
        mMonitor.setMchannel(channel);
        return mMonitor;
    }

    /**
     * Builds the centred progress bar for one cell; the create methods always start it GONE (8).
     */
    private ProgressBar addProgressBar(int i, int visibility) {
        ProgressBar progressbar = new ProgressBar(this.activity);
        progressbar.setLayoutParams(m_progressParams);
        progressbar.setId(i + PROGRESSBAR_ID);
        progressbar.setVisibility(visibility);
        return progressbar;
    }

    @SuppressLint({"NewApi"})
    private RelativeLayout addRelative(int i, int visibility) {
        RelativeLayout relativeLayout = new RelativeLayout(this.activity);
        relativeLayout.setLayoutParams(m_LinearParams);
        relativeLayout.setBackground(m_whiteDrawable);

        relativeLayout.setPadding(m_padding, m_padding, m_padding, m_padding);
        relativeLayout.setId(i + MONITOR_RL_ID);
        relativeLayout.setVisibility(visibility);


        return relativeLayout;
    }

    /**
     * Builds the single-line caption, ellipsized at the end and pinned to the cell's bottom. Its
     * text is set later through setTextTitle.
     */
    private TextView addText(int i, int visibility) {
        TextView tv = new TextView(this.activity, null);
        tv.setLayoutParams(m_textParams);
        tv.setBackground(m_textDrawable);
        tv.setId(i + TEXT_ID);
        tv.setTextColor(Color.WHITE);
        tv.setSingleLine(true);
        tv.setGravity(Gravity.LEFT);
        tv.setVisibility(visibility);
        tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        return tv;
    }

    /**
     * Static and sent through the application instance, so it can run from the dialog callback. It
     * broadcasts the reconnect request with the cell index as "position".
     */
    private static void setRefreshReconnect(int position) {

        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.setAction(RECONNECT_DEVICE_SUCCESS);
        HdwificambrazilApplication.Instance().sendBroadcast(intent);
    }

    /**
     * 创建单路视频监控
     */
    @SuppressLint("NewApi")
    public List<Monitor> createOneMonitor(LinearLayout mainLinearLayout,
                                          List<DevicesModel> mDeviceList, int visibility) {
        // Reads only the first list entry, so an empty list fails at get(0). The returned list
        // holds exactly one Monitor, whatever the list's size.
        List<Monitor> mMonitorList = new ArrayList<Monitor>(mDeviceList.size());

        DeviceModel mDevice = null;
        mDevice = DeviceCache.Instance().getDeviceItem(mDeviceList.get(0).getDid());

        // When the cache has no entry, a placeholder model stands in. The Monitor then gets the
        // placeholder's DID together with the list entry's channel.
        if (mDevice == null) {
            mDevice = new DeviceModel("");
            mDevice.setChannelNum("0");
        }
        // Every id uses index 0, so this cell answers to the same ids as cell 0 of the 4-grid.
        // Find-based methods called with index 0 reach it.
        LinearLayout mainLinear = addMainLL(0, visibility);
        LinearLayout formatUpLinear = addFormatLL(0, FORMAT_UP_ID, visibility);


        RelativeLayout rl = addRelative(0, visibility);


        Monitor mMonitor = addMonitor(0, mDevice.getDid(), mDeviceList.get(0).getChannel(), visibility);

        // Children are drawn in the order added, so the header, caption, record icon and refresh
        // panel draw over the Monitor. The fixed positions 0 to 5 keep that stacking the same in
        // every grid.
        rl.addView(mMonitor, 0);
        // The progress bar starts GONE (8) and the header starts VISIBLE (0), whatever visibility
        // the caller passed.
        rl.addView(addProgressBar(0, 8), 1);
        rl.addView(addHeaderView(0, 0), 2);

        rl.addView(addText(0, visibility), 3);
        rl.addView(addImage(0), 4);
        rl.addView(addImageRefresh(0, 4), 5);
        formatUpLinear.addView(rl);
        mainLinear.addView(formatUpLinear);
        mMonitorList.add(mMonitor);

        mainLinearLayout.addView(mainLinear);
        return mMonitorList;
    }

    /**
     * 创建四路视频监控
     *
     * @param curPage          当前页
     * @param iCount           需要显示的总视频个数
     */

    @SuppressLint("NewApi")
    public List<Monitor> createFourMonitor(LinearLayout mainLinearLayout,
                                           List<DevicesModel> mDeviceList, int curPage, int iCount) {

        // The page count is iCount divided by 4 with the remainder dropped. For example, iCount 10
        // gives 2 pages and 8 cells. mDeviceList must hold at least pageCount*4 entries, or get(j)
        // throws.
        List<Monitor> mMonitorList = new ArrayList<Monitor>(mDeviceList.size());

        int iPageCount = iCount / 4;
        for (int i = 0; i < iPageCount; ++i) {
            int iShow = 0;
            // Only page curPage is shown: 0 is View.VISIBLE and 8 is View.GONE. Every other page
            // is built hidden.
            if (i == curPage) {
                iShow = 0;
            } else {
                iShow = 8;
            }
            LinearLayout mainLinear = addMainLL(i, iShow);


            LinearLayout formatUpLinear = addFormatLL(i, FORMAT_UP_ID, iShow);
            LinearLayout formatDownLinear = addFormatLL(i, FORMAT_DOWN_ID, iShow);

            // j is the global cell index, so page i holds cells 4i to 4i+3, e.g. page 1 holds
            // cells 4 to 7.
            for (int j = (i * 4); j < ((i + 1) * 4); ++j) {
                RelativeLayout rl = addRelative(j, iShow);
                // The frame goes on the cell whose global index equals curPage. With curPage 1
                // that is cell 1, which sits on page 0.
                if (j == curPage) {
                    rl.setBackground(m_frameDrawable);
                }


                DeviceModel mDevice = null;
                // An empty DID skips the cache lookup and goes straight to the placeholder model.
                if (!TextUtils.isEmpty(mDeviceList.get(j).getDid())) {
                    mDevice = DeviceCache.Instance().getDeviceItem(mDeviceList.get(j).getDid());
                }
                if (mDevice == null) {
                    mDevice = new DeviceModel("");
                    mDevice.setChannelNum("0");
                }

                Monitor mMonitor = addMonitor(j, mDevice.getDid(), mDeviceList.get(j).getChannel(), iShow);

                rl.addView(mMonitor, 0);
                rl.addView(addProgressBar(j, 8), 1);
                rl.addView(addHeaderView(j, 0), 2);

                rl.addView(addText(j, iShow), 3);
                rl.addView(addImage(j), 4);
                rl.addView(addImageRefresh(j, 4), 5);

                // Positions 0 and 1 of a page go in the top row and positions 2 and 3 in the
                // bottom row. Cell 6 has position 2, so it lands in page 1's bottom row.
                if ((j % 4) < 2) {
                    formatUpLinear.addView(rl);
                } else {
                    formatDownLinear.addView(rl);
                }
                mMonitorList.add(mMonitor);
            }
            // Adding the top row first keeps it above the bottom row inside the vertical page.
            mainLinear.addView(formatUpLinear);
            ((LinearLayout) mainLinear).addView(formatDownLinear);
            mainLinearLayout.addView(mainLinear);
        }
        return mMonitorList;
    }

    /**
     * 创建16路视频监控
     */

    @SuppressLint("NewApi")
    public List<Monitor> createHexMonitor(LinearLayout mainLinearLayout, List<DevicesModel> mDeviceList, int curPage, int iCount) {
        // The same build as createFourMonitor with 16 cells per page. For example, iCount 40 gives
        // 2 pages and 32 cells, and mDeviceList needs at least 32 entries.
        List<Monitor> monitorList = new ArrayList<Monitor>(mDeviceList.size());

        int pageCount = iCount / 16;
        for (int i = 0; i < pageCount; ++i) {
            int visibility = View.GONE;
            if (i == curPage) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }

            LinearLayout mainLinearLayout_ll = addMainLL(i, visibility);

            LinearLayout formatUpLinear = addFormatLL(i, FORMAT_UP_ID, visibility);
            LinearLayout formatCenterLinear = addFormatLL(i, FORMAT_CENTER_ID, visibility);
            LinearLayout formatDownLinear = addFormatLL(i, FORMAT_DOWN_ID, visibility);
            LinearLayout formatLastLinear = addFormatLL(i, FORMAT_LAST_ID, visibility);

            // Page i holds cells 16i to 16i+15.
            for (int j = i * 16; j < ((i + 1) * 16); ++j) {

                RelativeLayout rl = addRelative(j, visibility);
                if (j == curPage) {
                    rl.setBackground(m_frameDrawable);
                }


                DeviceModel mDevice = null;
                if (!TextUtils.isEmpty(mDeviceList.get(j).getDid())) {
                    mDevice = DeviceCache.Instance().getDeviceItem(mDeviceList.get(j).getDid());
                }
                if (mDevice == null) {
                    mDevice = new DeviceModel("");
                    mDevice.setChannelNum("0");
                }

                Monitor monitor = addMonitor(j, mDevice.getDid(), mDeviceList.get(j).getChannel(), visibility);
                rl.addView(monitor, 0);
                rl.addView(addProgressBar(j, 8), 1);
                rl.addView(addHeaderView(j, 0), 2);

                rl.addView(addText(j, visibility), 3);
                rl.addView(addImage(j), 4);
                // Passing 16 makes the panel take the quarter icon and the smallest label.
                rl.addView(addImageRefresh(j, 16), 5);

                // Four cells per row. Cell 21 has position 5, so it goes to page 1's second row,
                // the one under FORMAT_CENTER_ID.
                int temp = (j % 16);
                if (temp < 4) {
                    formatUpLinear.addView(rl);
                } else if (temp < 8) {
                    formatCenterLinear.addView(rl);
                } else if (temp < 12) {
                    formatDownLinear.addView(rl);
                } else {
                    formatLastLinear.addView(rl);
                }


                monitorList.add(monitor);
            }

            ((LinearLayout) mainLinearLayout_ll).addView(formatUpLinear);
            ((LinearLayout) mainLinearLayout_ll).addView(formatCenterLinear);
            ((LinearLayout) mainLinearLayout_ll).addView(formatDownLinear);
            ((LinearLayout) mainLinearLayout_ll).addView(formatLastLinear);


            mainLinearLayout.addView(mainLinearLayout_ll);
        }

        return monitorList;
    }

    /**
     * 创建9路视频监控
     */
    @SuppressLint("NewApi")
    public List<Monitor> createNineMonitor(LinearLayout mainLinearLayout, List<DevicesModel> mDeviceList, int curPage, int iCount) {

        // The same build with nine cells per page in three rows of three; iCount 20 gives 2 pages
        // and 18 cells.
        List<Monitor> mMonitorList = new ArrayList<Monitor>(mDeviceList.size());

        int iPageCount = iCount / 9;
        for (int i = 0; i < iPageCount; ++i) {
            int iShow = 0;
            if (i == curPage) {
                iShow = 0;
            } else {
                iShow = 8;
            }
            LinearLayout mainLinearLayoutLL = addMainLL(i, iShow);


            LinearLayout formatUpLinear = addFormatLL(i, FORMAT_UP_ID, iShow);
            LinearLayout formatCenterLinear = addFormatLL(i, FORMAT_CENTER_ID, iShow);
            LinearLayout formatDownLinear = addFormatLL(i, FORMAT_DOWN_ID, iShow);

            for (int j = (i * 9); j < ((i + 1) * 9); ++j) {
                RelativeLayout rl = addRelative(j, iShow);
                if (j == curPage) {
                    rl.setBackground(m_frameDrawable);
                }


                DeviceModel mDevice = null;
                if (!TextUtils.isEmpty(mDeviceList.get(j).getDid())) {
                    mDevice = DeviceCache.Instance().getDeviceItem(mDeviceList.get(j).getDid());
                }
                if (mDevice == null) {
                    mDevice = new DeviceModel("");
                    mDevice.setChannelNum("0");
                }

                Monitor mMonitor = addMonitor(j, mDevice.getDid(), mDeviceList.get(j).getChannel(), iShow);

                rl.addView(mMonitor, 0);
                rl.addView(addProgressBar(j, 8), 1);
                rl.addView(addHeaderView(j, 0), 2);

                rl.addView(addText(j, iShow), 3);
                rl.addView(addImage(j), 4);
                // Passing 9 makes the panel take the half icon and m_smallTextSize.
                rl.addView(addImageRefresh(j, 9), 5);

                // Cell 13 has position 4, so it goes to page 1's middle row.
                if ((j % 9) < 3) {
                    formatUpLinear.addView(rl);
                } else if ((j % 9) < 6) {
                    formatCenterLinear.addView(rl);
                } else {
                    formatDownLinear.addView(rl);
                }
                mMonitorList.add(mMonitor);
            }

            mainLinearLayoutLL.addView(formatUpLinear);
            ((LinearLayout) mainLinearLayoutLL).addView(formatCenterLinear);
            ((LinearLayout) mainLinearLayoutLL).addView(formatDownLinear);


            mainLinearLayout.addView(mainLinearLayoutLL);
        }
        return mMonitorList;
    }

    /**
     * Rebuilds an id as base plus index, the same sum used at creation. The result is null when no
     * such view is attached.
     */
    public final View findView(int baseId, int index) {
        return this.activity.findViewById(baseId + index);
    }

    /**
     * Resizes every page of a 4-cell grid. When portrait is true, the page fills its parent.
     * Otherwise it goes back to three quarters of the shorter side.
     */
    public void fullScreenView(int iCount, boolean portrait) {
        // Each page gets brand-new params, so the CENTER_VERTICAL gravity set in addMainLL is not
        // carried over. Each of the pageCount pages must exist, since the lookup result is used
        // directly.
        int height = 0;
        int pageCount = iCount / 4;

        for (int i = 0; i < pageCount; ++i) {
            LinearLayout mainLinearLayout = (LinearLayout) this.activity.findViewById(i + MAIN_ID);
            if (portrait) {
                height = LinearLayout.LayoutParams.MATCH_PARENT;
            } else {
                height = this.width * 3 / 4;
            }

            mainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * The 16-cell version; only the page count differs, iCount divided by 16.
     */
    public void fullScreenViewByHex(int iCount, boolean portrait) {
        int height = 0;
        int pageCount = iCount / 16;

        for (int i = 0; i < pageCount; ++i) {
            LinearLayout mainLinearLayout = (LinearLayout) this.activity.findViewById(i + MAIN_ID);
            if (portrait) {
                height = LinearLayout.LayoutParams.MATCH_PARENT;
            } else {
                height = this.width * 3 / 4;
            }

            mainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
    }


    /**
     * The 9-cell version; the page count is iCount divided by 9.
     */
    public void fullScreenViewByNine(int iCount, boolean Portrait) {
        int height = 0;
        int pageCount = iCount / 9;

        for (int i = 0; i < pageCount; ++i) {
            LinearLayout mainLinearLayout = (LinearLayout) this.activity.findViewById(i + MAIN_ID);
            if (Portrait) {
                height = LinearLayout.LayoutParams.MATCH_PARENT;
            } else {
                height = this.width * 3 / 4;
            }

            mainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * Reports GONE when the view does not exist, so callers treat a missing view as hidden.
     */
    public int getViewVisibility(int baseId, int iSelectIndex) {
        int visibility = View.GONE;
        View mView = findView(baseId, iSelectIndex);
        if (mView != null) {
            visibility = mView.getVisibility();
        }
        return visibility;
    }

    /**
     * Playing hides the cell's header (8, GONE) and stopping shows it (0, VISIBLE). The header
     * must exist for that index.
     */
    public void onVideoPlayStateChange(boolean play, int iSelectIndex) {
        this.activity.findViewById(iSelectIndex + HEADER_ID)
                .setVisibility(play ? 8 : 0);
    }

    /**
     * Hides each page's containers and each cell's Monitor, header, progress bar, caption and
     * container, and turns zoom off. The record icon and refresh panel keep their own visibility,
     * and the GONE parent hides them until the page is shown again.
     */
    public final void hideAllView(int iCount) {
        int pageCount = iCount / 4;

        for (int i = 0; i < pageCount; ++i) {
            View mainLinear = this.activity.findViewById(i + MAIN_ID);
            View formatUpLinear = this.activity.findViewById(i + FORMAT_UP_ID);
            View formatDownLinear = this.activity.findViewById(i + FORMAT_DOWN_ID);

            for (int j = (i * 4); j < ((i + 1) * 4); ++j) {
                View rl = this.activity.findViewById(j + MONITOR_RL_ID);
                Monitor mMonitor = (Monitor) this.activity.findViewById(j + MONITOR_ID);
                View mHeader = this.activity.findViewById(j + HEADER_ID);
                View mProgress = this.activity.findViewById(j + PROGRESSBAR_ID);
                View txt = this.activity.findViewById(j + TEXT_ID);

                mMonitor.setVisibility(View.GONE);
                mHeader.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
                txt.setVisibility(View.GONE);
                rl.setVisibility(View.GONE);
                mMonitor.support_zoom = false;
            }

            formatUpLinear.setVisibility(View.GONE);
            formatDownLinear.setVisibility(View.GONE);
            mainLinear.setVisibility(View.GONE);
        }
    }

    /**
     * The 16-cell version, which also hides the centre and last rows.
     */
    public void hideAllViewByHex(int iCount) {
        int pageCount = iCount / 16;
        for (int i = 0; i < pageCount; ++i) {
            View mainLinearLayout = this.activity.findViewById(i + MAIN_ID);
            View formatUpLinear = this.activity.findViewById(i + FORMAT_UP_ID);
            View formatDownLinear = this.activity.findViewById(i + FORMAT_DOWN_ID);
            View formatCenterLinear = this.activity.findViewById(i + FORMAT_CENTER_ID);
            View formatLastLinear = this.activity.findViewById(i + FORMAT_LAST_ID);

            for (int j = i * 16; j < ((i + 1) * 16); ++j) {
                View rl = this.activity.findViewById(j + MONITOR_RL_ID);
                Monitor mMonitor = (Monitor) this.activity.findViewById(j + MONITOR_ID);
                View mHeader = this.activity.findViewById(j + HEADER_ID);
                View mProgress = this.activity.findViewById(j + PROGRESSBAR_ID);
                View txt = this.activity.findViewById(j + TEXT_ID);

                mMonitor.setVisibility(View.GONE);
                mHeader.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
                txt.setVisibility(View.GONE);
                rl.setVisibility(View.GONE);
                mMonitor.support_zoom = false;
            }

            formatUpLinear.setVisibility(View.GONE);
            formatDownLinear.setVisibility(View.GONE);
            formatCenterLinear.setVisibility(View.GONE);
            formatLastLinear.setVisibility(View.GONE);

            mainLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The 9-cell version, which also hides the centre row.
     */
    public void hideAllViewByNine(int iCount) {
        int pageCount = iCount / 9;

        for (int i = 0; i < pageCount; ++i) {
            View mainLinearLayout = this.activity.findViewById(i + MAIN_ID);
            View formatUpLinear = this.activity.findViewById(i + FORMAT_UP_ID);
            View formatDownLinear = this.activity.findViewById(i + FORMAT_DOWN_ID);
            View formatCenterLinear = this.activity.findViewById(i + FORMAT_CENTER_ID);

            for (int j = (i * 9); j < ((i + 1) * 9); ++j) {
                View rl = this.activity.findViewById(j + MONITOR_RL_ID);
                Monitor mMonitor = (Monitor) this.activity.findViewById(j + MONITOR_ID);
                View mHeader = this.activity.findViewById(j + HEADER_ID);
                View mProgress = this.activity.findViewById(j + PROGRESSBAR_ID);
                View txt = this.activity.findViewById(j + TEXT_ID);

                mMonitor.setVisibility(View.GONE);
                mHeader.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
                txt.setVisibility(View.GONE);
                rl.setVisibility(View.GONE);
                mMonitor.support_zoom = false;
            }

            formatUpLinear.setVisibility(View.GONE);
            formatDownLinear.setVisibility(View.GONE);
            formatCenterLinear.setVisibility(View.GONE);

            mainLinearLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    public void isSelectedChannel(int indexSelect) {
        // Restyles only the page that holds the selection. Index 6 is on page 1, so cells 4 to 7
        // are restyled: cell 6 gets the frame and the rest get white.
        int pageIndex = indexSelect / 4;

        for (int i = (pageIndex * 4); i < ((pageIndex + 1) * 4); ++i) {
            RelativeLayout rl = (RelativeLayout) findView(MONITOR_RL_ID, i);
            // Missing cells are skipped here. The 16- and 9-cell versions below have no such
            // check, so every cell of the page must exist.
            if (rl != null) {
                if (i == indexSelect) {
                    rl.setBackground(m_frameDrawable);
                } else {
                    rl.setBackground(m_whiteDrawable);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public void isSelectedChannelByHex(int indexSelect) {
        // Index 21 falls on page 1, so cells 16 to 31 are restyled.
        int pageIndex = indexSelect / 16;

        for (int i = pageIndex * 16; i < ((pageIndex + 1) * 16); ++i) {
            RelativeLayout rl = (RelativeLayout) findView(MONITOR_RL_ID, i);
            if (i == indexSelect) {
                rl.setBackground(m_frameDrawable);
            } else {
                rl.setBackground(m_whiteDrawable);
            }
        }
    }

    @SuppressLint("NewApi")
    public void isSelectedChannelByNine(int indexSelect) {
        // Index 13 falls on page 1, so cells 9 to 17 are restyled.
        int pageIndex = indexSelect / 9;
        for (int i = pageIndex * 9; i < ((pageIndex + 1) * 9); ++i) {
            RelativeLayout rl = (RelativeLayout) findView(MONITOR_RL_ID, i);
            if (i == indexSelect) {
                rl.setBackground(m_frameDrawable);
            } else {
                rl.setBackground(m_whiteDrawable);
            }
        }
    }

    /**
     * True adds the given view to the cell and false removes it. Adding a view that already has a
     * parent makes ViewGroup.addView throw, so each add needs a removal before it.
     */
    public void ptzPointer(int iSelectIndex, RelativeLayout ptzPointer, boolean various) {
        RelativeLayout rl = (RelativeLayout) findView(MONITOR_RL_ID, iSelectIndex);
        if (rl != null) {
            if (various) {
                rl.addView(ptzPointer);
            } else {
                rl.removeView(ptzPointer);
            }
        }
    }

    /**
     * The BufferType.NORMAL argument stores the title as plain text; a missing caption is ignored.
     */
    public final void setTextTitle(int iSelectIndex, String title) {
        TextView textView = (TextView) findView(TEXT_ID, iSelectIndex);
        if (textView == null) {
            return;
        }
        textView.setText(title, TextView.BufferType.NORMAL);
    }

    /**
     * Does nothing when no view has that id.
     */
    public void setViewVisibility(int baseId, int visibility, int iSelectIndex) {
        View mView = findView(baseId, iSelectIndex);
        if (mView != null) {
            mView.setVisibility(visibility);
        }
    }

    /**
     * 显示所选通道所在页的全部通道
     */
    @SuppressLint("NewApi")
    public void viewMore(int iSelectIndex, int pageCount) {

        // The argument is passed to hideAllView as the total cell count and divided by 4 there.
        // Everything is hidden first, then only the page holding iSelectIndex is shown again.
        this.hideAllView(pageCount);
        int pageIndex = iSelectIndex / 4;
        LinearLayout mainViewGroup = (LinearLayout) this.activity.findViewById(pageIndex + MAIN_ID);
        LinearLayout formatUpViewGroup = (LinearLayout) this.activity.findViewById(pageIndex + FORMAT_UP_ID);
        LinearLayout formatDownViewGroup = (LinearLayout) this.activity.findViewById(pageIndex + FORMAT_DOWN_ID);

        mainViewGroup.setVisibility(View.VISIBLE);
        formatUpViewGroup.setVisibility(View.VISIBLE);
        formatDownViewGroup.setVisibility(View.VISIBLE);
        for (int i = pageIndex * 4; i < ((pageIndex + 1) * 4); ++i) {

            RelativeLayout rl = (RelativeLayout) this.activity.findViewById(i + MONITOR_RL_ID);
            Monitor mMonitor = (Monitor) this.activity.findViewById(i + MONITOR_ID);
            ProgressBar progressBar = (ProgressBar) this.activity.findViewById(i + PROGRESSBAR_ID);

            ImageView imgView = (ImageView) this.activity.findViewById(i + HEADER_ID);
            TextView txtView = (TextView) this.activity.findViewById(i + TEXT_ID);
            View view = this.activity.findViewById(i + REFRESH_ID);

            rl.setVisibility(View.VISIBLE);
            mMonitor.setVisibility(View.VISIBLE);
            txtView.setVisibility(View.VISIBLE);

            // An empty DID shows the header image. With a DID and the refresh panel GONE, the
            // progress bar shows; otherwise the progress bar stays hidden so only the panel shows.
            // The header of a cell with a DID stays hidden because hideAllView already hid it.
            if (TextUtils.isEmpty(mMonitor.getDID())) {
                imgView.setVisibility(View.VISIBLE);

            } else if (view.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("NewApi")
    public void viewMoreByHex(int iIndex, int pageCount) {
        // Shows the whole page holding iIndex, with the same per-cell rules as viewMore.
        hideAllViewByHex(pageCount);
        int pageIndex = iIndex / 16;
        LinearLayout mainLinearLayout = (LinearLayout) this.activity.findViewById(pageIndex + MAIN_ID);
        LinearLayout formatUpLinear = (LinearLayout) this.activity.findViewById(pageIndex + FORMAT_UP_ID);
        LinearLayout formatCenterLinear = (LinearLayout) this.activity.findViewById(pageIndex + FORMAT_CENTER_ID);
        LinearLayout formatDownLinear = (LinearLayout) this.activity.findViewById(pageIndex + FORMAT_DOWN_ID);
        LinearLayout formatLastLinear = (LinearLayout) this.activity.findViewById(pageIndex + FORMAT_LAST_ID);

        mainLinearLayout.setVisibility(View.VISIBLE);
        formatUpLinear.setVisibility(View.VISIBLE);
        formatCenterLinear.setVisibility(View.VISIBLE);
        formatDownLinear.setVisibility(View.VISIBLE);
        formatLastLinear.setVisibility(View.VISIBLE);

        for (int i = pageIndex * 16; i < ((pageIndex + 1) * 16); ++i) {
            RelativeLayout rl = (RelativeLayout) this.activity.findViewById(i + MONITOR_RL_ID);
            Monitor mMonitor = (Monitor) this.activity.findViewById(i + MONITOR_ID);
            ProgressBar progressBar = (ProgressBar) this.activity.findViewById(i + PROGRESSBAR_ID);

            ImageView imgView = (ImageView) this.activity.findViewById(i + HEADER_ID);
            TextView txtView = (TextView) this.activity.findViewById(i + TEXT_ID);
            View view = this.activity.findViewById(i + REFRESH_ID);

            rl.setVisibility(View.VISIBLE);
            mMonitor.setVisibility(View.VISIBLE);
            txtView.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(mMonitor.getDID())) {
                imgView.setVisibility(View.VISIBLE);
            } else if (view.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }

            // Only the selected cell's panel goes back to the quarter size, undoing the full size
            // viewSingleByHex gave it. The other cells keep the size they were built with.
            if (iIndex == i) {
                // imgView is reused here for the panel icon; the header lookup above is no longer
                // needed.
                imgView = (ImageView) this.activity.findViewById(i + REFRESH_IV_ID);
                TextView tv = (TextView) this.activity.findViewById(i + REFRESH_TV_ID);

                imgView.setLayoutParams(m_minRefreshParams);
                tv.setTextSize(m_minTextSize);
            }
        }
    }

    @SuppressLint("NewApi")
    public void viewMoreByNine(int iSelectIndex, int iCount) {
        // The 9-cell version; the page index is iSelectIndex divided by 9.
        hideAllViewByNine(iCount);
        int pageGindex = iSelectIndex / 9;

        LinearLayout mainViewGroup = (LinearLayout) this.activity.findViewById(pageGindex + MAIN_ID);
        LinearLayout formatUpViewGroup = (LinearLayout) this.activity.findViewById(pageGindex + FORMAT_UP_ID);
        LinearLayout formatCenterViewGroup = (LinearLayout) this.activity.findViewById(pageGindex + FORMAT_CENTER_ID);
        LinearLayout formatDownViewGroup = (LinearLayout) this.activity.findViewById(pageGindex + FORMAT_DOWN_ID);

        mainViewGroup.setVisibility(View.VISIBLE);
        formatUpViewGroup.setVisibility(View.VISIBLE);
        formatCenterViewGroup.setVisibility(View.VISIBLE);
        formatDownViewGroup.setVisibility(View.VISIBLE);

        for (int i = pageGindex * 9; i < ((pageGindex + 1) * 9); ++i) {
            RelativeLayout rl = (RelativeLayout) this.activity.findViewById(i + MONITOR_RL_ID);
            Monitor mMonitor = (Monitor) this.activity.findViewById(i + MONITOR_ID);
            ProgressBar progressBar = (ProgressBar) this.activity.findViewById(i + PROGRESSBAR_ID);

            ImageView imgView = (ImageView) this.activity.findViewById(i + HEADER_ID);
            TextView txtView = (TextView) this.activity.findViewById(i + TEXT_ID);
            View view = this.activity.findViewById(i + REFRESH_ID);

            rl.setVisibility(View.VISIBLE);
            mMonitor.setVisibility(View.VISIBLE);
            txtView.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(mMonitor.getDID())) {
                imgView.setVisibility(View.VISIBLE);
            } else if (view.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }

            // The selected cell's panel returns to the half size it was built with, undoing
            // viewSingleByNine's enlargement.
            if (iSelectIndex == i) {
                imgView = (ImageView) this.activity.findViewById(i + REFRESH_IV_ID);
                TextView tv = (TextView) this.activity.findViewById(i + REFRESH_TV_ID);

                imgView.setLayoutParams(m_smallRefreshParams);
                tv.setTextSize(m_smallTextSize);
            }
        }
    }

    /**
     * 单路展现所选通道
     */
    @SuppressLint("NewApi")
    public void viewSingle(int iSelectIndex, int iCount) {
        // Shows one cell of a 4-grid. Index 6 is on page 1 at position 2, so the row id is
        // FORMAT_DOWN_ID + 1 = 12101. Because the other row and the sibling cell stay GONE, the
        // weighted params let this one cell fill the page.
        hideAllView(iCount);
        int pageIndex = iSelectIndex / 4;
        int iFormatIndex = FORMAT_UP_ID;
        // Positions 2 and 3 are in the bottom row, positions 0 and 1 in the top.
        if ((iSelectIndex % 4) >= 2) {
            iFormatIndex = FORMAT_DOWN_ID;
        }
        LinearLayout mainViewGroup = (LinearLayout) this.activity.findViewById(pageIndex + MAIN_ID);
        LinearLayout formatViewGroup = (LinearLayout) this.activity.findViewById(iFormatIndex + pageIndex);
        RelativeLayout rl = (RelativeLayout) this.activity.findViewById(iSelectIndex + MONITOR_RL_ID);
        Monitor mMonitor = (Monitor) this.activity.findViewById(iSelectIndex + MONITOR_ID);
        ProgressBar progressBar = (ProgressBar) this.activity.findViewById(iSelectIndex + PROGRESSBAR_ID);
        TextView txtView = (TextView) this.activity.findViewById(iSelectIndex + TEXT_ID);

        ImageView imgView = (ImageView) this.activity.findViewById(iSelectIndex + HEADER_ID);
        View view = this.activity.findViewById(iSelectIndex + REFRESH_ID);

        mainViewGroup.setVisibility(View.VISIBLE);
        formatViewGroup.setVisibility(View.VISIBLE);
        rl.setVisibility(View.VISIBLE);
        mMonitor.setVisibility(View.VISIBLE);
        txtView.setVisibility(View.VISIBLE);

        // Same choice as viewMore. The early returns skip the final line, which hides the progress
        // bar only when the panel is showing.
        if (TextUtils.isEmpty(mMonitor.getDID())) {
            imgView.setVisibility(View.VISIBLE);
            return;
        } else if (view.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
            return;
        }
        progressBar.setVisibility(View.GONE);
    }

    @SuppressLint("NewApi")
    public void viewSingleByHex(int iSelectIndex, int iCount) {
        // Index 13 is on page 0 at position 13, which is 12 or more, so the last row
        // FORMAT_LAST_ID is used. The checks run from highest to lowest so each position band maps
        // to one row.
        hideAllViewByHex(iCount);
        int pageIndex = iSelectIndex / 16;
        int iFormatIndex = iSelectIndex % 16;
        if (iFormatIndex >= 12) {
            iFormatIndex = FORMAT_LAST_ID;
        } else if (iFormatIndex >= 8) {
            iFormatIndex = FORMAT_DOWN_ID;
        } else if (iFormatIndex >= 4) {
            iFormatIndex = FORMAT_CENTER_ID;
        } else {
            iFormatIndex = FORMAT_UP_ID;
        }

        LinearLayout mainVL = (LinearLayout) this.activity.findViewById(pageIndex + MAIN_ID);
        LinearLayout formatVL = (LinearLayout) this.activity.findViewById(iFormatIndex + pageIndex);
        RelativeLayout rl = (RelativeLayout) this.activity.findViewById(iSelectIndex + MONITOR_RL_ID);
        Monitor mMonitor = (Monitor) this.activity.findViewById(iSelectIndex + MONITOR_ID);
        ProgressBar progressBar = (ProgressBar) this.activity.findViewById(iSelectIndex + PROGRESSBAR_ID);
        TextView txtView = (TextView) this.activity.findViewById(iSelectIndex + TEXT_ID);

        ImageView imgView = (ImageView) this.activity.findViewById(iSelectIndex + HEADER_ID);
        View view = this.activity.findViewById(iSelectIndex + REFRESH_ID);

        ImageView headerIV = (ImageView) this.activity.findViewById(iSelectIndex + REFRESH_IV_ID);
        TextView headerTV = (TextView) this.activity.findViewById(iSelectIndex + REFRESH_TV_ID);

        mainVL.setVisibility(View.VISIBLE);
        formatVL.setVisibility(View.VISIBLE);
        rl.setVisibility(View.VISIBLE);
        mMonitor.setVisibility(View.VISIBLE);
        txtView.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(mMonitor.getDID())) {
            imgView.setVisibility(View.VISIBLE);
        } else if (view.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        // The single cell's panel is enlarged to the full icon and label. viewMoreByHex shrinks it
        // back when the grid returns.
        headerIV.setLayoutParams(m_bigRefreshParams);
        headerTV.setTextSize(m_textSize);
    }

    @SuppressLint("NewApi")
    public void viewSingleByNine(int iSelectIndex, int iCount) {
        // Hides the whole 9-grid, then shows one cell the same way viewSingleByHex does.
        hideAllViewByNine(iCount);
        int pageGindex = iSelectIndex / 9;
        int iFormatIndex = 0;
        // Index 13 has position 4, so the middle row FORMAT_CENTER_ID is used.
        iFormatIndex = iSelectIndex % 9;

        if (iFormatIndex < 3) {
            iFormatIndex = FORMAT_UP_ID;
        } else if (iFormatIndex < 6) {
            iFormatIndex = FORMAT_CENTER_ID;
        } else {
            iFormatIndex = FORMAT_DOWN_ID;
        }

        LinearLayout mainViewGroup = (LinearLayout) this.activity.findViewById(pageGindex + MAIN_ID);
        LinearLayout formatViewGroup = (LinearLayout) this.activity.findViewById(iFormatIndex + pageGindex);
        RelativeLayout rl = (RelativeLayout) this.activity.findViewById(iSelectIndex + MONITOR_RL_ID);
        Monitor mMonitor = (Monitor) this.activity.findViewById(iSelectIndex + MONITOR_ID);
        ProgressBar progressBar = (ProgressBar) this.activity.findViewById(iSelectIndex + PROGRESSBAR_ID);
        TextView txtView = (TextView) this.activity.findViewById(iSelectIndex + TEXT_ID);

        ImageView imgView = (ImageView) this.activity.findViewById(iSelectIndex + HEADER_ID);
        View view = this.activity.findViewById(iSelectIndex + REFRESH_ID);

        ImageView headerIV = (ImageView) this.activity.findViewById(iSelectIndex + REFRESH_IV_ID);
        TextView headerTV = (TextView) this.activity.findViewById(iSelectIndex + REFRESH_TV_ID);

        mainViewGroup.setVisibility(View.VISIBLE);
        formatViewGroup.setVisibility(View.VISIBLE);
        rl.setVisibility(View.VISIBLE);
        mMonitor.setVisibility(View.VISIBLE);
        txtView.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(mMonitor.getDID())) {
            imgView.setVisibility(View.VISIBLE);
        } else if (view.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        // Enlarges the panel to full size; viewMoreByNine brings it back to half size.
        headerIV.setLayoutParams(m_bigRefreshParams);
        headerTV.setTextSize(m_textSize);
    }

    static {
        // Integer division sets the sizes. For example, if m_size is 135 px, the icons are 135, 67
        // and 33 px square.
        int i = m_size;
        m_bigRefreshParams = new LinearLayout.LayoutParams(i, i);
        int i2 = m_size;
        m_smallRefreshParams = new LinearLayout.LayoutParams(i2 / 2, i2 / 2);
        int i3 = m_size;
        m_minRefreshParams = new LinearLayout.LayoutParams(i3 / 4, i3 / 4);
        m_refreshTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // One dp converted to pixels for the current screen density.
        m_padding = PublicFunction.dip2px(HdwificambrazilApplication.Instance(), 1.0f);

        // Each drawable is loaded once from the application's resources; every cell that uses it
        // gets the same instance.
        m_addDrawable = HdwificambrazilApplication.Instance().getResources().getDrawable(R.drawable.add_dev_bg_selector);
        m_textDrawable = HdwificambrazilApplication.Instance().getResources().getDrawable(R.drawable.video_frame_information_bg);
        m_recordDrawable = HdwificambrazilApplication.Instance().getResources().getDrawable(R.drawable.liveview_recording_sel_record);
        m_refreshDrawable = HdwificambrazilApplication.Instance().getResources().getDrawable(R.drawable.refresh_liveview);
        m_frameDrawable = HdwificambrazilApplication.Instance().getResources().getDrawable(R.drawable.video_frame_bg);
        m_whiteDrawable = HdwificambrazilApplication.Instance().getResources().getDrawable(R.drawable.video_frame_white_bg);

        // Wraps the header image; the constructor adds the rule that centres it.
        m_headerViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        m_monitorRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        m_progressParams = new RelativeLayout.LayoutParams((int) HdwificambrazilApplication.Instance()
                .getResources().getDimension(R.dimen.progress_width_height),
                (int) HdwificambrazilApplication.Instance()
                        .getResources().getDimension(R.dimen.progress_width_height));
        m_textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) HdwificambrazilApplication.Instance()
                        .getResources().getDimension(R.dimen.device_tv_height));
        // The shared weighted params that rows and cells use to split their parent equally.
        m_LinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        // A square of device_iv_width for the record icon.
        m_rerordParams = new RelativeLayout.LayoutParams(
                (int) HdwificambrazilApplication.Instance()
                        .getResources().getDimension(R.dimen.device_iv_width),
                (int) HdwificambrazilApplication.Instance()
                        .getResources().getDimension(R.dimen.device_iv_width));

    }
}
