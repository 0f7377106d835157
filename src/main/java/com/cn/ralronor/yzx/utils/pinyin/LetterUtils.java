/*
 * Turns names into sort keys for an alphabetical list. toPinyin maps each Chinese character to its
 * first toneless uppercase pinyin reading through pinyin4j. getLetter(JSONObject) chooses between
 * a stored "pinyin" field and that conversion of "name", while getLetter(String) takes the
 * uppercased first letter of CharacterParser's spelling. The output format is built once and kept
 * in a static field shared by all calls.
 */
package com.cn.ralronor.yzx.utils.pinyin;

import android.util.Log;

import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONObject;

public class LetterUtils {

    /**
     * Created by the first toPinyin call and reused after that.
     */
    public static HanyuPinyinOutputFormat format;

    public static char getFirstChar(String str) {
        return str.charAt(0);
    }

    public static String getFirstStr(String str) {
        return str.substring(0, 1);
    }

    /**
     * Subtracts 64 from the first char code, so 'A' gives 1 and 'Z' gives 26, while a Chinese
     * character such as 张 (24352) gives 24288; an empty string gives -1.
     */
    public static int getCharNum(String str) {
        int num = -1;
        if (!StringUtils.isEmpty(str)) {
            num = str.charAt(0) - 64;
        }
        return num;
    }

    public static String getLetter(String nick) {
        if (StringUtils.isEmpty(nick)) {
            nick = "#";
        }
        return getFirstStr(CharacterParser.getInstance().getSelling(nick)).toUpperCase();
    }

    public static String getLetter(JSONObject obj) {
        String pinyin = obj.optString("pinyin");
        String nick = obj.optString("name");



        String letter;
        if (!StringUtil.isEmpty(pinyin)){
            int num = getCharNum(pinyin);
            Log.e("Hello",pinyin+", " +num);
            // A first char below code 164, such as the 'Z' of "Zhang" giving 26, counts as already
            // spelled and the whole field is returned; otherwise the name is converted.
            if (num<100){
                letter=  pinyin;
            }else {
                letter= LetterUtils.toPinyin(nick);
            }
        }else {
            letter= LetterUtils.toPinyin(nick);
        }
        return letter;
    }

    /**
     * hanyi 转为拼音
     */
    public static String toPinyin(String c) {

        if (format == null) {
            // 初始化汉语拼音转换器
            format = new HanyuPinyinOutputFormat();
            // 设置大写
            format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            // 设置不带音标
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        }
        // 定义一个StringBuilder用来存放汉字的拼音
        StringBuilder sb = new StringBuilder();
        String[] result = null;
        try {
            // 将汉字转成char数组
            char[] input = c.toCharArray();
            // 遍历整个数组
            for (int i = 0; i < input.length; i++) {
                char curchar = input[i];
                // 判断是否是汉字，只将汉字转成拼音
                result = PinyinHelper.toHanyuPinyinStringArray(curchar, format);
                // Non-Chinese characters give no readings and are dropped, and only the first
                // reading of a polyphonic character is kept, so "张三" yields "ZHANGSAN".
                if (result != null && result.length > 0) {
                    sb.append(result[0]);
                }
            }

        } catch (BadHanyuPinyinOutputFormatCombination e1) {
            e1.printStackTrace();
        }
        return sb.toString();

    }



}
