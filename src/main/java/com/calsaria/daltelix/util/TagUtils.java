/*
 * Keeps the SNs as one JSON array under a single preference key. addTag reads the whole list
 * through getTagList, edits that copy and writes it all back, so the newest SN is first and each
 * SN appears once.
 */
package com.calsaria.daltelix.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.draradex.commonutil.apputil.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The history of logger serial numbers, newest first, kept in the preferences.
 */
public class TagUtils {

    private static final String KEY_TAGS = "collectorSnTags";

    /**
     * Puts the SN in front; an SN already there moves to the front. Blank ones are ignored.
     */
    public static void addTag(Context context, String sn) {
        // A non-blank SN is stored untrimmed, so "A" and " A" become separate entries.
        if (sn == null || sn.trim().isEmpty()) {
            return;
        }
        List<String> tags = getTagList(context);
        // Adding "A" to ["B", "A"] first removes the old "A", giving ["B"], then inserts it at the
        // front, giving ["A", "B"].
        tags.remove(sn);
        tags.add(0, sn);
        SharedPrefUtil.putString(context, KEY_TAGS, JSON.toJSONString(tags));
    }

    public static void clear(Context context) {
        SharedPrefUtil.putString(context, KEY_TAGS, "");
    }

    /**
     * The stored SNs; empty, never null, when there are none.
     */
    public static List<String> getTagList(Context context) {
        String json = SharedPrefUtil.getString(context, KEY_TAGS, "");
        // clear writes an empty string, and that skips parsing. The copy into a new ArrayList lets
        // callers such as addTag modify the result.
        List<String> tags = TextUtils.isEmpty(json) ? null : JSON.parseArray(json, String.class);
        return tags == null ? new ArrayList<>() : new ArrayList<>(tags);
    }
}
