package com.sysato.x1dosingpump.utils;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtil {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The language code of the current locale, e.g. "zh" or "en".
     */
    public static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * Length for the name checks: a character above U+00FF (e.g. Chinese) counts 2, others 1.
     */
    public static int getWordCount(String s) {
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 0xFF) {
                length += 2;
            } else {
                length++;
            }
        }
        return length;
    }

    /**
     * A span in ms as "HH:mm", e.g. 43500000 ms (725 min) gives "12:05".
     */
    public static String ms2HMS(long ms) {
        long minutes = ms / (60 * 1000);
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
