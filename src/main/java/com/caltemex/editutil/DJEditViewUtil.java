/*
 * Builds the dialogs that edit a DJContentView. getEditView returns an AlertDialog holding one
 * EditText: on OK it either inserts a text note at the last click or overwrites the current node's
 * value. getCalendarView returns a DatePickerDialog that writes the picked date to a node. Both
 * return the dialog unshown, and showEditView or showCalendarView only call show. Each confirm
 * ends with freshPDF so the view redraws with the new content.
 */
package com.caltemex.editutil;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;

import com.caltemex.showpdf.DJContentView;

import java.util.Calendar;
import java.util.Locale;

/**
 * DJContentView 的默认弹出层（isUseDefaultPopView 为 true 时使用）：
 * 文字输入框用于插入文字（动作 6）和修改文字节点（动作 7），日期选择框用于日期节点。
 * 确定后把内容写回文档并刷新视图。
 */
public class DJEditViewUtil {
    /**
     * Used both to create the EditText and as the dialogs' context.
     */
    private final Context context;

    public DJEditViewUtil(Context context) {
        this.context = context;
    }

    /**
     * @param text   初始文字，可为 null
     * @param view   文档视图
     * @param action 6 在点击位置插入文字，7 修改当前节点的文字
     */
    public Dialog getEditView(String text, final DJContentView view, final int action) {
        final EditText editText = new EditText(context);
        if (text != null) {
            editText.setText(text);
        }
        return new AlertDialog.Builder(context)
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when OK is pressed, so it includes whatever the user
                        // typed.
                        String value = editText.getText().toString();
                        // Any action other than 6, not only 7, goes to setValue.
                        if (action == 6) {
                            // 0：文字批注，位置取手指按下到抬起的选框
                            view.insertNote(value, view.getClickPage(), 0, view.getClickNodeX(),
                                    view.getClickNodeY(), view.getClickNodeWidth(), view.getClickNodeHeight());
                        } else {
                            // currNodeName is read when OK is pressed, not when the dialog was
                            // built, so the value goes to whichever node is current at that
                            // moment.
                            view.setValue(view.currNodeName, value);
                        }
                        view.freshPDF();
                    }
                })
                .create();
    }

    public void showEditView(Dialog dialog) {
        dialog.show();
    }

    /**
     * @param dateValue 节点当前的日期（yyyyMMdd），为空或不合法时取今天
     */
    public Dialog getCalendarView(String dateValue, final DJContentView view) {
        // Captured when the dialog is built, so the picked date goes to the node that was current
        // when it opened.
        final String nodeName = view.currNodeName;
        Calendar calendar = Calendar.getInstance();
        // Only exactly eight digits are accepted. For example, "20200315" gives year 2020, month
        // index 2 (March) and day 15. Calendar is lenient by default, so out-of-range digits such
        // as month 13 roll over instead of failing.
        if (dateValue != null && dateValue.matches("\\d{8}")) {
            calendar.set(Integer.parseInt(dateValue.substring(0, 4)),
                    Integer.parseInt(dateValue.substring(4, 6)) - 1,
                    Integer.parseInt(dateValue.substring(6, 8)));
        }
        return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence the +1. For example, 2020, 2, 5 becomes
                // "20200305".
                String date = String.format(Locale.US, "%04d%02d%02d", year, month + 1, dayOfMonth);
                // 中文日期节点写入“二〇二〇年…”的形式
                view.setValue(nodeName, view.isChineseDateNode(nodeName) ? view.dateTransform(date) : date);
                view.freshPDF();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void showCalendarView(Dialog dialog) {
        dialog.show();
    }
}
