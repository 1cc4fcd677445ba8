package com.ci123.shop.mamidian.cashier.contact;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音
 */
public class Cn2Spell {

  /**
   * Pinyin of each Chinese character, other characters kept, all in lower case so that Latin and
   * Chinese names sort together by letter.
   */
  public static String getPinYin(String name) {
    HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
    format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
    format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    StringBuilder spell = new StringBuilder();
    for (char c : name.toCharArray()) {
      String[] pinyin = null;
      try {
        // Only the first reading of a character with several is used. A non-Chinese character
        // gives null and is kept as it is.
        pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (pinyin != null && pinyin.length > 0) {
        spell.append(pinyin[0]);
      } else {
        spell.append(c);
      }
    }
    // Also lower-cases the Latin characters that were kept.
    return spell.toString().toLowerCase();
  }

  /**
   * Upper-case first letter of the pinyin, or "#" when it is not a letter.
   */
  public static String getPinYinFirstLetter(String name) {
    String spell = getPinYin(name).toUpperCase();
    // Empty names, digits and symbols go to "#". For example, "张三" gives "ZHANGSAN", then "Z".
    if (spell.length() > 0 && spell.charAt(0) >= 'A' && spell.charAt(0) <= 'Z') {
      return spell.substring(0, 1);
    }
    return "#";
  }
}
