/*
 * Shows a two-row message summary, "待办通知" and "小秘书". The rows are filled only from MessageEvent
 * payloads delivered through EventBus, not from the fragment's own data loading. initView binds
 * the row views and registers for events, onDestroyView unregisters, and onReceiveMessageEvent
 * parses the event's JSON string into each row's latest text, time and unread badge. Tapping a row
 * logs a UMeng click with attributes, then opens the same H5 page with a different title.
 */
package com.gardevik.appproduct.frament;

import android.support.annotation.Keep;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.date.DateUtils;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.talrolor.lib.widget.textview.BlodTextview;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.model.bean.MessageHomeBean;
import com.gardevik.appproduct.msg.MessageEvent;
import com.gardevik.gzhjy.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Description 首页的消息Frament
 */
@Keep
public class MessageFrament extends BaseFragment implements View.OnClickListener {
    /**
     * The views below are bound in initView and written only by onReceiveMessageEvent. Each row
     * has an icon, title, date, content and unread badge.
     */
    private LinearLayout app_msg_notice_ll;
    private LinearLayout app_msg_help_ll;
    private ImageView item_msg_icon;
    private BlodTextview item_msg_notice_title;
    private TextView item_msg_notice_date;
    private TextView item_msg_notice_content;
    private TextView item_msg_notice_unread_tv;
    private ImageView item_msg_help_icon;
    private BlodTextview item_msg_title;
    private TextView item_msg_help_date;
    private TextView item_msg_help_content;
    private TextView item_msg_help_unread_tv;

    /**
     * Does nothing here, so this tab changes only when a MessageEvent arrives.
     */
    public void goRefresh() {

    }

    @Override
    protected int getContentView() {
        return R.layout.app_fragment_msg;
    }

    @Override
    protected void initView(View view) {
        // Registered in initView and unregistered in onDestroyView, so events reach this fragment
        // only while its view exists. That keeps the view fields below non-null whenever the
        // handler runs.
        EventBus.getDefault().register(this);
        app_msg_help_ll = view.findViewById(R.id.app_msg_help_ll);
        app_msg_notice_ll = view.findViewById(R.id.app_msg_notice_ll);
        app_msg_help_ll.setOnClickListener(this);
        app_msg_notice_ll.setOnClickListener(this);

        item_msg_icon = view.findViewById(R.id.item_msg_icon);
        item_msg_notice_title = view.findViewById(R.id.item_msg_notice_title);
        item_msg_notice_date = view.findViewById(R.id.item_msg_notice_date);
        item_msg_notice_content = view.findViewById(R.id.item_msg_notice_content);
        item_msg_notice_unread_tv = view.findViewById(R.id.item_msg_notice_unread_tv);
        item_msg_help_icon = view.findViewById(R.id.item_msg_help_icon);
        item_msg_title = view.findViewById(R.id.item_msg_title);
        item_msg_help_date = view.findViewById(R.id.item_msg_help_date);
        item_msg_help_content = view.findViewById(R.id.item_msg_help_content);
        item_msg_help_unread_tv = view.findViewById(R.id.item_msg_help_unread_tv);
    }

    @Override
    protected void initData() {
    }

    /**
     * 收到消息事件后刷新待办通知和小秘书的摘要
     *
     * @param event 消息事件
     */
    @Subscribe
    public void onReceiveMessageEvent(MessageEvent event) {
        // Any exception in parsing or view updates is caught and dropped, so a bad payload leaves
        // the rows showing what they had before.
        try {
            Logger.logInfo(LogModule.HOME, "消息接口数据[%s]", ":" + event.toString());
            // With null data nothing is touched and both rows keep their previous content.
            if (event.getData() != null) {
                JSONObject jsonObject = JSON.parseObject(event.getData());
                JSONArray secretaryList = jsonObject.getJSONArray("secretaryList");
                JSONArray backlogList = jsonObject.getJSONArray("backlogList");
                // A missing or empty backlogList resets the row: badge hidden, "暂无消息" shown, date
                // cleared.
                if (null == backlogList || backlogList.size() <= 0) {
                    item_msg_notice_unread_tv.setVisibility(View.INVISIBLE);
                    item_msg_notice_content.setText("暂无消息");
                    item_msg_notice_date.setText("");
                } else {
                    // Only the first element is shown. It is read as a JSON string and parsed into
                    // MessageHomeBean.
                    String backlog = backlogList.getString(0);
                    if (backlog != null) {
                        MessageHomeBean messageHomeBean = JsonUtils
                                .parseObject(backlog, MessageHomeBean.class);
                        item_msg_notice_content.setText(messageHomeBean.getMeaagseInfo());
                        item_msg_notice_date.setText(DateUtils.formatTimestamp(messageHomeBean.getCreateDate()));
                        // The badge count comes from the top-level backlogNum field, not from the
                        // size of backlogList.
                        Integer backlogNum = jsonObject.getInteger("backlogNum");
                        // A count of 0 hides the badge. INVISIBLE keeps its layout space, so the
                        // row does not shift.
                        if (backlogNum != 0) {
                            // The badge is capped at "99": a count of 150 shows "99", and 42 shows
                            // "42".
                            if (backlogNum > 99) {
                                item_msg_notice_unread_tv.setText("99");
                            } else {
                                item_msg_notice_unread_tv.setText(backlogNum + "");
                            }
                            item_msg_notice_unread_tv.setVisibility(View.VISIBLE);
                        } else {
                            item_msg_notice_unread_tv.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // A null first element is handled the same as an empty list.
                        item_msg_notice_unread_tv.setVisibility(View.INVISIBLE);
                        item_msg_notice_content.setText("暂无消息");
                        item_msg_notice_date.setText("");
                    }
                }
                // The secretary row follows the same steps as the backlog row above, using
                // secretaryList and secretaryNum.
                if (null == secretaryList || secretaryList.size() <= 0) {
                    item_msg_help_unread_tv.setVisibility(View.INVISIBLE);
                    item_msg_help_content.setText("暂无消息");
                    item_msg_help_date.setText("");
                } else {
                    String secretary = secretaryList.getString(0);
                    if (secretary != null) {
                        MessageHomeBean messageHomeBean = JsonUtils
                                .parseObject(secretary, MessageHomeBean.class);
                        item_msg_help_content.setText(messageHomeBean.getMeaagseInfo());
                        item_msg_help_date.setText(DateUtils.formatTimestamp(messageHomeBean.getCreateDate()));
                        Integer secretaryNum = jsonObject.getInteger("secretaryNum");
                        if (secretaryNum != 0) {
                            // Unlike the backlog badge, this count is not capped, so 150 shows
                            // "150".
                            item_msg_help_unread_tv.setText(secretaryNum + "");
                            item_msg_help_unread_tv.setVisibility(View.VISIBLE);
                        } else {
                            item_msg_help_unread_tv.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        item_msg_help_unread_tv.setVisibility(View.INVISIBLE);
                        item_msg_help_content.setText("暂无消息");
                        item_msg_help_date.setText("");
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView. Without it EventBus would keep a reference to
        // this fragment after its view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Taps in quick succession are dropped, so a double tap opens only one page.
        if (isFastDoubleClick()) {
            return;
        }
        // These event attributes go to UMeng under the "page_message" event, with ContentType
        // telling the two rows apart.
        HashMap<String, String> map = new HashMap<>();
        switch (v.getId()) {
            case R.id.app_msg_help_ll:
                //                查看消息详情
                map.put("ContentType", "小秘书");
                map.put("SourcePage", "消息");
                UMengManager.getInstance().addClickTypeSuccessNumber("page_message", map);
                // The Chinese title is appended to the query string as-is, without URL encoding in
                // this code.
                WebComponentRegistry.getHelper()
                                    .openUrl(getActivity(),
                                            DomainManager.getH5Url("/message/info/secretary?title="
                                            + "小秘书"));
                break;
            case R.id.app_msg_notice_ll:
                //   待办通知
                map.put("ContentType", "待办通知");
                map.put("SourcePage", "消息");
                UMengManager.getInstance().addClickTypeSuccessNumber("page_message", map);
                // Opens the same H5 path as the secretary row. Only the title parameter differs.
                WebComponentRegistry.getHelper()
                                    .openUrl(getActivity(),
                                            DomainManager.getH5Url("/message/info/secretary?title="
                                            + "待办通知"));
                break;
        }
    }
}
