/*
 * Creates one shared instance on first request. getExpressionString loads the code table on first
 * use, finds each bracketed token and asks getBitmap for its picture, which is decoded from assets
 * once, scaled to 20dp and cached. Tokens without a picture stay as plain text.
 */
package com.elrovel.www.cf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.elrovel.www.cf.help.Tishi;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换: replaces expression codes such as "[微笑]" in a text by their pictures. The table is the
 * asset emoji.txt, one "code,file" a line (e.g. "[微笑],f000.png"), the pictures are assets under
 * face/. Unknown codes stay as text.
 */
public class FaceConversionUtil {
    private static FaceConversionUtil mFaceConversionUtil;
    // code -> file name, read on first use
    private HashMap<String, String> emojiMap;
    // code -> picture already scaled to the text size
    private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    /**
     * A token is "[", then one or more characters that are not brackets, then "]": in "a[b[c]"
     * only "[c]" matches.
     */
    private Pattern pattern = Pattern.compile("\\[[^\\[\\]]+\\]");

    private FaceConversionUtil() {
    }

    public static FaceConversionUtil getInstace() {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new FaceConversionUtil();
        }
        return mFaceConversionUtil;
    }

    public SpannableString getExpressionString(Context context, String str) {
        SpannableString spannableString = new SpannableString(str == null ? "" : str);
        // Loaded once only: if reading fails the map stays empty but not null, so no token gets a
        // picture and loading is never retried.
        if (emojiMap == null) {
            loadEmoji(context);
        }
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            Bitmap bitmap = getBitmap(context, key);
            if (bitmap != null) {
                spannableString.setSpan(new ImageSpan(context, bitmap), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    private Bitmap getBitmap(Context context, String key) {
        // Cached keys return at once, including those stored as null after a failed decode; codes
        // absent from the table return null without being cached.
        if (bitmaps.containsKey(key) || !emojiMap.containsKey(key)) {
            return bitmaps.get(key);
        }
        Bitmap bitmap = null;
        try {
            InputStream in = context.getAssets().open("face/" + emojiMap.get(key));
            Bitmap raw = BitmapFactory.decodeStream(in);
            in.close();
            if (raw != null) {
                int size = Tishi.dip2px(context, 20);
                bitmap = Bitmap.createScaledBitmap(raw, size, size, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is cached too, so a missing or broken asset is tried only once.
        bitmaps.put(key, bitmap);
        return bitmap;
    }

    private void loadEmoji(Context context) {
        emojiMap = new HashMap<String, String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Splitting at the last comma lets the code itself contain commas; lines with no
                // comma, or with the comma first, are skipped.
                int comma = line.lastIndexOf(',');
                if (comma > 0) {
                    emojiMap.put(line.substring(0, comma).trim(), line.substring(comma + 1).trim());
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
