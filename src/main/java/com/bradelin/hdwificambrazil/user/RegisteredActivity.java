/*
 * Hosts the registration pages in a ViewPager. The device's first locale decides the layout: if
 * its string contains "zh", a phone page and an email page appear under a visible tab strip.
 * Otherwise only the email page is added and the strip is hidden. Returning from any activity
 * started for a result closes this screen.
 */
package com.bradelin.hdwificambrazil.user;

import android.content.Intent;
import android.os.Build;
import android.os.LocaleList;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.base.adapter.FindGroupFragmentAdapter;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.view.CaterpillarIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegisteredActivity extends BaseActivity {
    private FindGroupFragmentAdapter adapter;
    private ViewPager findViewPage;
    private CaterpillarIndicator findTabstrip;

    @Override
    public void initView() {
        setContentView(R.layout.activity_registered);
        setLeftImageVisibility(View.VISIBLE);
        setTitle(ResourceUtils.getString(R.string.register_new_user));
        findTabstrip = (CaterpillarIndicator) findViewById(R.id.find_tabstrip);
        findViewPage = (ViewPager) findViewById(R.id.find_view_page);
    }

    @Override
    public void initData() {
        List<Fragment> list = new ArrayList<>();
        // The empty value is always overwritten by one of the two branches below.
        String lan = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API 24 and above read the first entry of the user's locale list, and older versions
            // read Locale.getDefault(). A value such as "zh_CN" or "zh_TW" passes the contains
            // check below, and "en_US" does not.
            lan = LocaleList.getDefault().get(0).toString();
        } else {
            lan = Locale.getDefault().toString();
        }
        if (lan.contains("zh")) {
            findViewById(R.id.find_tabstrip).setVisibility(View.VISIBLE);
            // Page order is phone at index 0 and email at index 1, matching the order of the tab
            // titles built below.
            list.add(MobileRegisteredFragment.newInstance());
            list.add(EmailRegisteredFragment.newInstance());
        } else {
            findViewById(R.id.find_tabstrip).setVisibility(View.GONE);
            list.add(EmailRegisteredFragment.newInstance());
        }

        adapter = new FindGroupFragmentAdapter(getSupportFragmentManager(), list);
        findViewPage.setAdapter(adapter);

        List<CaterpillarIndicator.TitleInfo> listTab = new ArrayList<>();
        // Both titles are built in either case. They line up with the pages only in the zh layout,
        // and the strip is GONE in the other layout.
        listTab.add(new CaterpillarIndicator.TitleInfo(ResourceUtils.getString(R.string.phone_register), 0, true));
        listTab.add(new CaterpillarIndicator.TitleInfo(ResourceUtils.getString(R.string.email_register), 0, true));
        findTabstrip.setTextColorNormal(getResources().getColor(R.color.tv_gray));
        findTabstrip.init(0, listTab, findViewPage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes for any request code and result code, including a cancelled wizard, so the user
        // never comes back to this screen from the wizard.
        finish();
    }
}
