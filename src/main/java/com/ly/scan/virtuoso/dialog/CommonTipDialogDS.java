/*
 * Shows a tip with an optional cancel button; confirm calls the listener and then dismisses. Title
 * and message live in fields, so setTitle and setType work before the dialog is created. init runs
 * from onCreate after the layout is set and writes the fields to the views.
 */
package com.ly.scan.virtuoso.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ly.scan.virtuoso.R;

/**
 * A tip with a title, a message (type) and confirm; cancel shows unless showCancel is false.
 */
public class CommonTipDialogDS extends BaseDialogDS {

    private String title;
    private String type;
    private final boolean showCancel;
    private OnClickListen confirmListen;

    public CommonTipDialogDS(Context context, String title, String type, boolean showCancel) {
        super(context);
        this.title = title;
        this.type = type;
        this.showCancel = showCancel;
    }

    public CommonTipDialogDS(Context context, String title, String type) {
        this(context, title, type, true);
    }

    public interface OnClickListen {
        void onClickConfrim();
    }

    /**
     * Gives the abstract contentViewId property its value from Java.
     */
    @Override
    public int getContentViewId() {
        return R.layout.dialog_common_tip_ds;
    }

    @Override
    public void init() {
        setTitle(title);
        setType(type);
        TextView cancel = findViewById(R.id.tv_cancel);
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // Cancel only dismisses; the confirm listener is never told.
        cancel.setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_sure).setOnClickListener(v -> {
            if (confirmListen != null) {
                confirmListen.onClickConfrim();
            }
            // Dismiss comes after the listener, so any exit animation starts once the listener
            // returns.
            dismiss();
        });
    }

    /**
     * Overloads Dialog.setTitle(CharSequence); a String argument picks this version.
     */
    public void setTitle(String title) {
        this.title = title;
        TextView view = findViewById(R.id.tv_title);
        // Before the layout is set there is no view, so only the field changes.
        if (view != null) {
            view.setText(title);
            view.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
        TextView view = findViewById(R.id.tv_content);
        if (view != null) {
            view.setText(type);
        }
    }

    public OnClickListen getConfirmListen() {
        return confirmListen;
    }

    public void setConfirmListen(OnClickListen confirmListen) {
        this.confirmListen = confirmListen;
    }
}
