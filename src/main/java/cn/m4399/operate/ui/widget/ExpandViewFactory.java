/*
 * Builds one text item per entry key into a horizontal LinearLayout, keeping each view by its key
 * so that applyConfig can later hide the items the platform config turns off. A tap goes to open,
 * which sends the key to the matching PopWindowAssistant call. createView has to run before
 * applyConfig, because only the views it recorded can be hidden.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.control.popup.PopWindowAssistant;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds the assistant's menu: user center, game details, gift, strategy and forums. Each entry
 * is named by its string and by the config flag that can switch it off.
 */
public class ExpandViewFactory {

    private static final String[] ENTRIES = { "pop_user", "pop_website", "pop_gift",
            "pop_raiders", "pop_circle" };

    private final PopWindowAssistant assistant;
    /**
     * Insertion-ordered to match ENTRIES. A second createView replaces each key's view, so
     * applyConfig then reaches only the last menu built.
     */
    private final Map<String, View> entries = new LinkedHashMap<String, View>();

    public ExpandViewFactory(PopWindowAssistant assistant) {
        this.assistant = assistant;
    }

    public View createView(final Context context) {
        LinearLayout menu = new LinearLayout(context);
        for (final String entry : ENTRIES) {
            TextView item = new TextView(context);
            // The label resource is the key with the m4399_ope_ prefix, such as m4399_ope_pop_gift
            // for pop_gift.
            item.setText(FtnnRes.RStringStr("m4399_ope_" + entry));
            item.setPadding(24, 16, 24, 16);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(context, entry);
                }
            });
            entries.put(entry, item);
            menu.addView(item);
        }
        return menu;
    }

    /**
     * Hides each entry whose flag is false in the config.
     */
    public void applyConfig(JSONObject config) {
        if (config == null) {
            return;
        }
        for (Map.Entry<String, View> entry : entries.entrySet()) {
            // A missing key defaults to true, so only an explicit false hides an item. Items
            // already hidden are never shown again here.
            if (!config.optBoolean(entry.getKey(), true)) {
                entry.getValue().setVisibility(View.GONE);
            }
        }
    }

    private void open(Context context, String entry) {
        if ("pop_user".equals(entry)) {
            // Opened through a static call, while the other entries go through the held assistant.
            PopWindowAssistant.openUserCenter(context);
        } else if ("pop_website".equals(entry)) {
            assistant.openGameDetails();
        } else if ("pop_gift".equals(entry)) {
            assistant.openGameGift();
        } else if ("pop_raiders".equals(entry)) {
            assistant.openGameStrategy();
        } else {
            // Any key not matched above opens the forums; among ENTRIES that is only pop_circle.
            assistant.openForumsDetails();
        }
    }
}
