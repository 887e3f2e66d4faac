/*
 * Small text helpers: one colours a character range of a string, the other prints a float with two
 * decimals.
 */
package com.belrovia.Util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class TextUtils {
    public static SpannableString textFormat(int start, int end, String text, String color) {

        SpannableString sp_money = new SpannableString(text);
        // color must be a string Color.parseColor accepts, such as "#RRGGBB", or it throws.
        sp_money.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return sp_money;
    }
    public static String formatMoney(float value){
		 return String.format("%.2f", value);
	}

}
