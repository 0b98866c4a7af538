/*
 * Builds and immediately shows a full-screen popup at the bottom, listing one clickable row per
 * name separated by 1 px dividers, along with a cancel panel from the inflated layout. Tapping a
 * row runs its paired listener and then dismisses the popup. Afterwards, callers can use
 * showPopupMsg to add a message header at the top, use insertWarnItem to add a highlighted item
 * above the last divider, hide the cancel panel, or change how cancel and outside taps are
 * handled. The isShowing flag is set by showPopupMsg and cleared only by this class's dismiss, not
 * by the PopupWindow's own state.
 */
package com.yo.thing.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.yo.thing.R;
import com.yo.thing.utils.A3Utils;

import java.util.List;

public class PopupAlert {
    private Context context;
    private PopupWindow popupWindow;
    private View view;
    private LinearLayout popupPanel;
    private LinearLayout cancelPanel;
    private boolean isShowing = false;

    /**
     * listenerList is read at the same indexes as nameList, so it needs at least as many entries.
     * A null entry makes that row only dismiss the popup.
     */
    public PopupAlert(Activity context, List<String> nameList,
            List<OnClickListener> listenerList) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.app_message_delete_popup_layout, null);
        popupPanel = (LinearLayout) view.findViewById(R.id.popup_panel);
        // This leading divider also keeps insertWarnItem's getChildCount() - 1 index from being
        // negative.
        popupPanel.addView(addDividerView());
        for (int i = 0; i < nameList.size(); i++) {
            popupPanel.addView(addTextItem(nameList.get(i), listenerList.get(i)));
            popupPanel.addView(addDividerView());
        }
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x8c000000));
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Installs the root-view tap handler that dismisses the popup; setOutSideTouchable(false)
        // replaces it.
        setOutSideTouchable(true);
        cancelPanel = (LinearLayout) view.findViewById(R.id.cancel_panel);
        view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        popupWindow.update();
        A3Utils.hideIME(context);
    }

    /**
     * Replaces the default handler, so cancel no longer dismisses the popup unless the new
     * listener does.
     */
    public void resetCancelListener(OnClickListener onClickListener) {
        view.findViewById(R.id.cancel).setOnClickListener(onClickListener);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    public void dismiss() {
        popupWindow.dismiss();
        isShowing = false;
    }

    public void showPopupMsg(int msgId) {
        showPopupMsg(context.getString(msgId));
    }

    public void showPopupMsg(CharSequence message) {
        isShowing = true;
        TextView msg = new TextView(context);
        msg.setText(message);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Example at density 3: marginH is 48 px and marginV is 48 - 12 = 36 px; the 12 is
        // subtracted in pixels.
        int marginH = (int) (16 * A3Utils.getDensity(context)); // 左右16dp
        int marginV = marginH - 12;
        params.setMargins(marginH, marginV, marginH, marginV);
        msg.setLayoutParams(params);
        msg.setTextColor(context.getResources().getColor(R.color.setting_text));
        msg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        msg.setIncludeFontPadding(false);
        msg.setGravity(Gravity.CENTER);
        msg.setClickable(false);
        msg.setBackgroundResource(R.drawable.background);
        // Both inserts use index 0, so the message ends up first and the header divider second,
        // above the original top divider: [msg, header, divider, item, ...]. Each call adds
        // another such pair.
        popupPanel.addView(addHeaderDivider(), 0);
        popupPanel.addView(msg, 0);
        A3Utils.hideIME(context);
    }

    public void showPopupMsg() {
        isShowing = true;
        A3Utils.hideIME(context);
    }

    public void hideCancel() {
        cancelPanel.setVisibility(View.GONE);
    }

    public void setOutSideTouchable(boolean b) {
        if (b) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            // The empty listener still takes taps on the root view, so they no longer dismiss the
            // popup.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    private View addDividerView() {
        View view = new View(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(params);
        view.setBackgroundResource(R.color.divider_color);
        return view;
    }

    private View addHeaderDivider() {
        View view = new View(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, // divider高度8dp
                (int) (8 * A3Utils.getDensity(context)));
        view.setLayoutParams(params);
        view.setBackgroundResource(R.drawable.background);
        return view;
    }

    private TextView addTextItem(String name, final OnClickListener listener) {
        final TextView tv = new TextView(context);
        tv.setText(name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (44 * A3Utils.getDensity(context))); // 按钮高度44
        tv.setLayoutParams(params);
        tv.setBackgroundResource(R.drawable.list_item_bg);
        tv.setTextColor(context.getResources()
                .getColorStateList(R.color.setting_text_state));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the row view and runs before dismiss.
                if (listener != null) {
                    listener.onClick(tv);
                }
                dismiss();
            }
        });
        return tv;
    }

    public void insertWarnItem(String name, OnClickListener listener) {
        // Each insert goes before the current last child. Starting from [div, A, div], this yields
        // [div, A, div, header, div, warn, div], so the warn item sits below a thick gap and stays
        // above the final divider.
        popupPanel.addView(addDividerView(), popupPanel.getChildCount() - 1);
        popupPanel.addView(addHeaderDivider(), popupPanel.getChildCount() - 1);
        popupPanel.addView(addDividerView(), popupPanel.getChildCount() - 1);
        TextView item = addTextItem(name, listener);
        item.setTextColor(context.getResources().getColorStateList(R.color.menu_warn_state));
        popupPanel.addView(item, popupPanel.getChildCount() - 1);
    }
}
