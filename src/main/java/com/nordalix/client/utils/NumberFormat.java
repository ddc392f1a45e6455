/*
 * Turns doubles into display strings with DecimalFormat. One method applies a caller pattern with
 * the locale's symbols and a floor of two decimals; the other uses the bare "0" pattern with
 * caller-chosen fraction-digit bounds. Both are static and share no state.
 */
package com.nordalix.client.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormat {
    /**
     * 数值转金币的函数,固定至少保留2位小数
     * @param pInput  翻译的数值
     * @param inLocale 格式化所用的地区
     * @param pattern  格式化的模式,如"$#,#00"
     */
    @SuppressWarnings("unused")
	public static String formatCurrency(double pInput, Locale inLocale, String pattern) {
        // Locale symbols decide the decimal and grouping characters, while the pattern decides
        // layout.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(inLocale);
        DecimalFormat formatter =new DecimalFormat(pattern, symbols);
            // This forces at least two decimals even when the pattern has fewer.
            formatter.setMinimumFractionDigits(2);
        return formatter.format(pInput);
    }

    /**
     * 翻译数值为指定小数点位数的数值
     * @param pInput 输入数值
     * @param maxDigits 最多保留的位数, 0为不限制
     * @param minDigits 最少保留的位数, 0或负数时取2位
     */

    public static String format(double pInput, int maxDigits, int minDigits){
        String out;
        // Zero returns "0" before the digit settings apply, so it never shows decimals.
        if (0 == pInput ){
            out = "0";
        }else{
            Integer curdigits;
            curdigits = minDigits;
            // Example: format(3.14159, 3, 0) gives a minimum of 2 and a maximum of 3, producing
            // "3.142"; format(5, 0, 0) gives "5.00".
            if (curdigits == 0 || curdigits < 0 ){
                curdigits = 2;
            }
            DecimalFormat df = new DecimalFormat("0");
            if (curdigits != 0){
                df.setMinimumFractionDigits(curdigits);
            }
            // A maximum below the minimum also lowers the minimum to match, per DecimalFormat.
            if (maxDigits != 0 ){
                df.setMaximumFractionDigits(maxDigits);
            }
            out = df.format(pInput);
        }
        return out;
    }

}
