package com.gardevik.appproduct.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.dialog.LoginCenterDialog;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text2.ViewUtils;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.talrolor.lib.webview.core.fragment.WebViewFragment;

import com.gardevik.appproduct.frament.HomeFrament;
import com.gardevik.appproduct.frament.MessageFrament;
import com.gardevik.appproduct.frament.MineFrament;
import com.gardevik.appproduct.login.LoginManager;
import com.gardevik.appproduct.model.TabType;
import com.gardevik.appproduct.msg.MessageEvent;
import com.gardevik.appproduct.msg.MessageManager;
import com.gardevik.gzhjy.R;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Tab host: three fragments share one container, and switching hides every other fragment in the
 * same transaction that adds or shows the chosen one.
 */
@Keep
public class HomeActivity extends FragmentActivity implements View.OnClickListener {

    private ViewGroup tabGroupView;

    private HomeFrament homeFragment;
    private MineFrament meFragment;
    private MessageFrament msgFragment;
    private TextView msgUnReadTv;

    /**
     * Set before commitFragment runs and read in onResume to restore the message tab after login.
     */
    private TabType currentTabType = TabType.HOME;
    private LoginCenterDialog loginCenterDialog;//登陆判断用的弹框

    /**
     * Refreshed on message-tab taps and in onResume; while empty, the unread badge stays hidden.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DevicesUtils.applyDefaultWindowStyle(this);

        setContentView(R.layout.activity_home);
        // Paired with the matching call in onDestroy.
        EventBus.getDefault().register(this);

        // initView must run before setData and before any onNewIntent, which both use
        // tabGroupView.
        initView();
        setListener();
        setData();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //刷新
        try {
            // Always resets to the home tab and selects child 0; unlike commitFragment, an
            // existing home fragment is shown without goRefresh.
            currentTabType = TabType.HOME;
            DevicesUtils.applyDefaultWindowStyle(this);
            int count = tabGroupView.getChildCount();//初始化
            for (int i = 0; i < count; i++) {
                View child = tabGroupView.getChildAt(i);
                if (i == 0) {
                    child.setSelected(true);
                } else {
                    child.setSelected(false);
                }
            }

            //刷新首页
            if (homeFragment == null) {
                homeFragment = new HomeFrament();
                addFragment(homeFragment);
            } else {
                showFragment(homeFragment);
            }

        } catch (Exception e) {
            Logger.logInfo(LogModule.HOME, "跳转刷新出错");
        }
    }

    private void initView() {
        msgUnReadTv = findViewById(R.id.app_fragment_main_msg_unread_tv);
        tabGroupView = findViewById(R.id.app_fragment_main_tab_ll);

        // Child 0 is taken as the home tab, matching the HOME default.
        View defaultView = tabGroupView.getChildAt(0);
        if (defaultView != null) {
            defaultView.setSelected(true);
        }
    }

    private void setListener() {
        findViewById(R.id.app_fragment_main_home_ll).setOnClickListener(this);
        findViewById(R.id.app_fragment_main_msg_ll).setOnClickListener(this);
        findViewById(R.id.app_fragment_main_me_ll).setOnClickListener(this);
    }

    @Subscribe
    public void onReceiveMessageEvent(MessageEvent event) {
        if (msgUnReadTv != null) {
            try {
                // Without a token the badge is hidden whatever count the event carries.
                if (ViewUtils.isEmpty(token)) {
                    msgUnReadTv.setVisibility(View.INVISIBLE);
                    ShortcutBadger.removeCount(this);
                    return;
                }

                // A count of zero or less hides the badge.
                if (event.getUnReadCount() > 0) {
                    msgUnReadTv.setVisibility(View.VISIBLE);
                    msgUnReadTv.setText("" + event.getUnReadCount());

                    ShortcutBadger.applyCount(this, event.getUnReadCount());

                } else {
                    msgUnReadTv.setVisibility(View.INVISIBLE);
                    ShortcutBadger.removeCount(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.app_fragment_main_home_ll) {
            // 再次点击不刷新
            if (currentTabType == TabType.HOME) {
                return;
            }

            currentTabType = TabType.HOME;
            DevicesUtils.applyDefaultWindowStyle(this);
            setTabSelect(v);

            // homeFragment is always created in setData before any tap.
            homeFragment.setPlayingMarquee(false);
        } else if (id == R.id.app_fragment_main_msg_ll) {

            token = AuthStore.getAuthToken();
            // Set to MSG even when logged out, so onResume can open the message tab once a login
            // succeeds.
            currentTabType = TabType.MSG;
            if (!ViewUtils.isEmpty(token)) {
                DevicesUtils.applyMessageWindowStyle(this);
                setTabSelect(v);
            } else {
                goLoginDialog(v);
            }

            homeFragment.setPlayingMarquee(false);

        } else if (id == R.id.app_fragment_main_me_ll) {

            if (currentTabType == TabType.ME) {
                return;
            }
            UMengManager.getInstance().addClickSuccessNumber("btn_mine");
            currentTabType = TabType.ME;
            DevicesUtils.applyDefaultWindowStyle(this);
            setTabSelect(v);
            homeFragment.setPlayingMarquee(false);
        }

        //如果当前是登录状态则验证
        String token = AuthStore.getAuthToken();
        // After any tab tap with a stored token, checks the session with tag "2" and refreshes the
        // unread count.
        if (!ViewUtils.isEmpty(token)) {
            LoginManager.getInstance().requestIsLogin("2", this);
            MessageManager.getInstance().requestUnReadMsgCount();
        }
    }

    public void setTabSelect(View v) {
        //设置Tab选中状态
        setTabSelectStatus(v);

        commitFragment(currentTabType);
    }

    private void goLoginDialog(final View v) {
        // isLogin true means the user chose to log in; the dialog is dismissed either way.
        loginCenterDialog = new LoginCenterDialog(this, "登录后查看我的消息", new LoginCenterDialog.LoginCenterDialogListener() {
            @Override
            public void onResult(Dialog dialog, boolean isLogin) {
                if (isLogin) {
                    UMengManager.getInstance().addLoginSuccessNumber("消息");
                    WebComponentRegistry.getHelper().openUrl(HomeActivity.this, DomainManager.getH5LoginUrl());
                    HomeActivity.this.overridePendingTransition(cn.talrolor.lib.util.R.anim.anim_bottom_in, cn.talrolor.lib.util.R.anim.anim_bottom_out);
                } else {
                    loginCenterDialog.dismiss();
                }
                loginCenterDialog.dismiss();
            }
        });
        loginCenterDialog.show();
    }


    private void setTabSelectStatus(View v) {
        int count = tabGroupView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = tabGroupView.getChildAt(i);
            boolean isSelect = child == v;
            child.setSelected(isSelect);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            token = AuthStore.getAuthToken();
            //判断是否是登陆状态的跳转
            if (homeFragment != null && !ViewUtils.isEmpty(homeFragment.isLoginClick) && !ViewUtils.isEmpty(token)) {
                WebComponentRegistry.getHelper().openUrl(this, homeFragment.isLoginClick);
                homeFragment.isLoginClick = "";
            } else {
                homeFragment.isLoginClick = "";
            }
            if (meFragment != null && !ViewUtils.isEmpty(meFragment.isLoginGoUrl) && !ViewUtils.isEmpty(token)) {
                WebComponentRegistry.getHelper().openUrl(this, meFragment.isLoginGoUrl);
                meFragment.isLoginGoUrl = "";
            } else {
                meFragment.isLoginGoUrl = "";
            }

            // Restores the message tab chosen while logged out; child 1 is taken as the message
            // tab.
            if (!ViewUtils.isEmpty(token) && currentTabType == TabType.MSG) {
                //登陆成功后，请求消息列表
                DevicesUtils.applyMessageWindowStyle(this);

                int count = tabGroupView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = tabGroupView.getChildAt(i);
                    if (i == 1) {
                        child.setSelected(true);
                    } else {
                        child.setSelected(false);
                    }
                }

                commitFragment(currentTabType);
            }

        } catch (Exception e) {
            Logger.logInfo(LogModule.HOME, "刷新出错");
        }
    }

    private void setData() {
        // MSG and ME are added first, then HOME; each add hides the others, so HOME ends visible
        // and all three fragments exist for onResume and onClick.
        commitFragment(TabType.MSG);
        commitFragment(TabType.ME);
        commitFragment(currentTabType);
    }

    /**
     * Adds the fragment the first time, afterwards shows and refreshes it; always returns null.
     */
    private WebViewFragment commitFragment(TabType tabType) {

        switch (tabType) {

            case HOME: {
                if (homeFragment == null) {
                    homeFragment = new HomeFrament();
                    addFragment(homeFragment);
                } else {
                    //已经存在，设置可见
                    showFragment(homeFragment);

                    //修改刷新逻辑
                    homeFragment.goRefresh();


                }
                break;
            }

            case MSG: {
                if (msgFragment == null) {
                    msgFragment = new MessageFrament();
                    addFragment(msgFragment);
                } else {
                    showFragment(msgFragment);
                    //修改刷新逻辑
                    msgFragment.goRefresh();
                }
                break;
            }

            case ME: {
                if (meFragment == null) {
                    meFragment = new MineFrament();
                    addFragment(meFragment);
                } else {
                    showFragment(meFragment);
                    //修改刷新逻辑
                    meFragment.goRefresh();
                }
                break;
            }

            default:
                return null;
        }

        return null;
    }

    private void addFragment(Fragment fragment) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        //先隐藏所有fragment
        hideAllFragment(ft, fragment);
        //add
        String tag = fragment.getClass().getSimpleName();

        ft.add(R.id.app_fragment_main_container_fl, fragment, tag);

        // Runs at once, so the next add lists this fragment and hides it. Allows the switch even
        // after state has been saved; that transaction may then be lost if the activity is recreated.
        ft.commitNowAllowingStateLoss();

    }

    private void showFragment(Fragment fragment) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        //先隐藏所有fragment
        hideAllFragment(ft, fragment);
        //show
        ft.show(fragment);
        ft.commitAllowingStateLoss();

    }

    private void hideAllFragment(FragmentTransaction ft, Fragment selectFragment) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != selectFragment) {
                    ft.hide(fragment);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the first visible fragment, or null if none is visible.
     */
    public Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }

        return null;
    }
}
