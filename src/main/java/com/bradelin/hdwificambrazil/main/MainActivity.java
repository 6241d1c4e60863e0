/*
 * Hosts the main screen, which has a left navigation drawer. The drawer's menu items, header and
 * footer buttons either switch between seven content fragments in one container or start other
 * activities. transFragment creates each fragment only when it is first needed and caches it in
 * mFragmentArr under one of the index constants. A switch hides the previously shown fragment and
 * shows the requested one, adding it if it is new, so created fragments stay attached and keep
 * their state. initView has to run before initData, because the first transFragment call uses the
 * fragment manager and array set up there.
 */
package com.bradelin.hdwificambrazil.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.add.AddActivity;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.base.CamFileConfig;
import com.bradelin.hdwificambrazil.main.favorite.FavoriteFragment;
import com.bradelin.hdwificambrazil.model.MyBroadcastReceiver;
import com.bradelin.hdwificambrazil.user.AccountManagementFragment;
import com.bradelin.hdwificambrazil.user.LogingActivity;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.SPUtil;
import com.bradelin.hdwificambrazil.util.ToastUtil;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    public DrawerLayout drawer_layout;//侧滑导航菜单
    private FragmentManager mFragmentManager;//Fragment管理器
    public  boolean allowMobNet=false;//是否允许使用移动网络
    /**
     * Indexed by the m...Index constants; an entry stays null until transFragment first creates
     * that fragment.
     */
    private Fragment[]  mFragmentArr;//预存放的Fragment数组

    /**
     * Index the user last asked for; transFragment compares it with mPerviousFragment to decide
     * whether anything changes.
     */
    private int mCurrentFragment;//当前显示的Fragment
    /**
     * -1 means nothing has been shown yet, so the first transFragment call has nothing to hide.
     */
    private int mPerviousFragment;//前一个显示的Fragment
    private NavigationView navigationView;
    private MyBroadcastReceiver myBroadcastReceiver;

    @Override
    public void initView() {
        CamFileConfig.init();
        setContentView(R.layout.activity_main);
        //广播接收器
        myBroadcastReceiver=new MyBroadcastReceiver();
        // The same receiver instance is unregistered in onDestroy, so it stays registered for the
        // whole lifetime of the activity.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");
        intentFilter.addAction("com.welteren.gcd10000.RET_AUTH");
        intentFilter.addAction("com.welteren.gcd10000.RET_DEVICEINFO");
        registerReceiver(myBroadcastReceiver,intentFilter);
        //标题栏
        hideTopTitleBar();
        mFragmentManager = getSupportFragmentManager();
        // Fragments restored into the container by the fragment manager are not tracked in
        // mFragmentArr, so they are removed before the tracked ones are created.
        FragmentTransaction restoredTransaction = mFragmentManager.beginTransaction();
        for (Fragment restored : mFragmentManager.getFragments()) {
            if (restored.getId() == R.id.framelayout_fragment) {
                restoredTransaction.remove(restored);
            }
        }
        restoredTransaction.commit();
        // Seven slots, one per index constant from 0 to 6.
        mFragmentArr = new Fragment[7];
        // Starting at index 0 with previous -1 makes the first transFragment call, from initData,
        // create and show the home fragment.
        mCurrentFragment = 0;
        mPerviousFragment = -1;

        footer_item_setting = (Button)this.findViewById(R.id.footer_item_setting);
        footer_item_out = (Button)this.findViewById(R.id.footer_item_out);

        footer_item_setting.setOnClickListener(this);
        footer_item_out.setOnClickListener(this);

        // The label is set once, from the login state at creation: login when there is no user
        // model, exit otherwise. Both labels run the same handler in onClick.
        if (HdwificambrazilApplication.Instance().getUserModel()==null){
            footer_item_out.setText(ResourceUtils.getString(R.string.login));

        }else{
            footer_item_out.setText(ResourceUtils.getString(R.string.optExit));
        }

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        //图标保持原有颜色，不着色
        navigationView.setItemIconTintList(null);
        View headerView = navigationView.inflateHeaderView(R.layout.navigationview_header);
        TextView title = (TextView) headerView.findViewById(R.id.tv_navigation_title);
        if (HdwificambrazilApplication.Instance().getUserModel()!=null){
            title.setText(HdwificambrazilApplication.Instance().getUserModel().getAccount());
        }

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login state is checked at click time rather than at creation, so a login
                // made after this activity started is honoured here.
                if (HdwificambrazilApplication.Instance().getUserModel()==null){
                    startActivity(new Intent(MainActivity.this, LogingActivity.class));
                }else{
                    setCurrentShowFragment(mAccountManagementIndex);
                    setDrawerLayout();
                }
            }
        });

        drawer_layout = (DrawerLayout)findViewById(R.id.drawer_layout);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The stored targetId is cleared on every menu selection, whichever item was
                // picked.
                SPUtil.put("targetId", "");
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        setCurrentShowFragment(mMessageFragmentIndex);
                        break;
                    case R.id.nav_gallery:
                        setCurrentShowFragment(mShowFragmentIndex);
                        break;
                    case R.id.nav_slideshow:
                        setCurrentShowFragment(mBusinessDistrictFragmentIndex);
                        break;
                    case R.id.nav_tools:
                        setCurrentShowFragment(mFindFragmentIndex);
                        break;
                    case R.id.nav_share:
                        // The share and live-preview items start separate activities instead of
                        // swapping fragments, so mCurrentFragment is left unchanged.
                        startActivity(new Intent(MainActivity.this, RemotePlaybackActivity.class));
                        break;
                    case R.id.nav_send:
                        setCurrentShowFragment(mFavoriteFragmentIndex);
                        break;
                    case R.id.nav_live_preview:
                        startActivity(new Intent(MainActivity.this, LivePreviewActivity.class));
                        break;
                    default:
                        break;
                }
                // Returning true lets the navigation view display the item as selected.
                return true;
            }
        });
    }
    /**
     * Toggles the left drawer: closes it if it is open, otherwise opens it.
     */
    public void setDrawerLayout() {
        if (drawer_layout.isDrawerOpen(Gravity.LEFT)) {
            drawer_layout.closeDrawer(Gravity.LEFT);
        } else {
            drawer_layout.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    public void initData() {
        transFragment();
    }
    @Override
    public void onRightBtnClick(View view) {
        startActivity(new Intent(this, AddActivity.class));
    }

    //===========================Fragment相关====================================
    private void transFragment(){
        // Selecting the fragment that is already on screen does nothing, so no empty transaction
        // is committed.
        if (mCurrentFragment == mPerviousFragment) return;
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        Fragment fragment = mFragmentArr[mCurrentFragment];
        // On the first visit to an index, the fragment is created, cached in its slot and added to
        // the container in the same transaction that shows it.
        if (fragment == null){
            switch(mCurrentFragment){
                case mMessageFragmentIndex:
                    //首页fragment
                    fragment = HomeFragment.newInstance();
                    mFragmentArr[mMessageFragmentIndex] = fragment;
                    break;
                case mShowFragmentIndex:
                    //截图fragment
                    fragment = ScreenshotFragment.newInstance();
                    mFragmentArr[mShowFragmentIndex] = fragment;
                    break;
                case mBusinessDistrictFragmentIndex:
                    //录像fragment
                    fragment = VideoFragment.newInstance();
                    mFragmentArr[mBusinessDistrictFragmentIndex] = fragment;
                    break;
                case mFindFragmentIndex:
                    //告警fragment
                    fragment = AlarmFragment.newInstance();
                    mFragmentArr[mFindFragmentIndex] = fragment;
                    break;
                case mAccountManagementIndex:
                    //账户管理fragment
                    fragment = AccountManagementFragment.newInstance();
                    mFragmentArr[mAccountManagementIndex] = fragment;
                    break;
                case mSystemSettingsFragmentIndex:
                    //系统设置fragment
                    fragment = SystemSettingsFragment.newInstance();
                    mFragmentArr[mSystemSettingsFragmentIndex] = fragment;
                    break;
                case mFavoriteFragmentIndex:
                    //收藏fragment
                    fragment = FavoriteFragment.newInstance();
                    mFragmentArr[mFavoriteFragmentIndex] = fragment;
                    break;
                default:
                    break;
            }
            fragmentTransaction.add(R.id.framelayout_fragment, fragment);
        }
        // The earlier fragment is hidden rather than removed, so switching back only shows it
        // again. Example: going from home (0) to favorites (6) hides slot 0, then adds and shows
        // slot 6. Going back to 0 hides 6 and shows the cached fragment in slot 0 without creating
        // it again.
        if (mPerviousFragment != -1){
            fragmentTransaction.hide(mFragmentArr[mPerviousFragment]);
        }
        fragmentTransaction.show(fragment).commit();
        // Recorded after the commit so the next call knows which fragment to hide.
        mPerviousFragment = mCurrentFragment;

    }
    /**
     * Slot indices into mFragmentArr; the switch in transFragment maps each one to its fragment
     * class.
     */
    public static final int mMessageFragmentIndex = 0;
    public static final int mShowFragmentIndex = 1;
    public static final int mBusinessDistrictFragmentIndex = 2;
    public static final int mFindFragmentIndex = 3;
    public static final int mAccountManagementIndex = 4;
    public static final int mSystemSettingsFragmentIndex = 5;
    public static final int mFavoriteFragmentIndex = 6;

    /**
     * The parameter shadows the mShowFragmentIndex constant and holds whatever index the caller
     * passes. The drawer is closed after every call, even when that index was already on screen.
     */
    public void setCurrentShowFragment(int mShowFragmentIndex) {
        mCurrentFragment= mShowFragmentIndex;
        transFragment();
        drawer_layout.closeDrawer(Gravity.LEFT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears targetId on exit, as each navigation selection does.
        SPUtil.put("targetId","");
        unregisterReceiver(myBroadcastReceiver);
    }
    /**
     * Time of the last back press that showed the exit prompt; it is 0 until the first such press.
     */
    private long exitTime;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { //监控/拦截/屏蔽返回键
            // Back first closes an open drawer; a press counts toward exiting only while the
            // drawer is closed.
            if (drawer_layout.isDrawerOpen(Gravity.LEFT)){
                drawer_layout.closeDrawer(Gravity.LEFT);
            }else{
                // Two back presses within 2000 ms finish the activity. Example: a press at time t
                // shows the toast and sets exitTime to t. A press at t+1500 then finishes the
                // activity, while a press at t+2500 shows the toast again and resets exitTime.
                if ((System.currentTimeMillis() - exitTime) > 2000) {  //System.currentTimeMillis()无论何时调用，肯定大于2000
                    ToastUtil.s(ResourceUtils.getString(R.string.confirm_exit));
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
            // The back-key down event is consumed in every branch, so the default back handling
            // never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The home fragment is refreshed on return only while it is the current selection. isAdded
        // skips the refresh until its transaction has attached it.
        if (mCurrentFragment==mMessageFragmentIndex&&mFragmentArr!=null&&mFragmentArr[0].isAdded()){
            ((HomeFragment) mFragmentArr[0]).refreshByMainResume();
        }
    }
    private Button footer_item_setting,footer_item_out;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footer_item_setting:
                setCurrentShowFragment(mSystemSettingsFragmentIndex);
                break;
            case R.id.footer_item_out:
                // Logs out by clearing the in-memory user model and the stored account and
                // password, then opens the login screen. finish() removes this activity, so
                // pressing back on the login screen does not return here.
                HdwificambrazilApplication.Instance().setUserModel(null);
                SPUtil.put("account", "");
                SPUtil.put("password", "");
                startActivity(new Intent(MainActivity.this, LogingActivity.class));
                finish();
                break;
        }
    }
}
