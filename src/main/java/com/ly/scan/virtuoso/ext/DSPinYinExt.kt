package com.ly.scan.virtuoso.ext

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

/**
 * The string's pinyin reading for sorting: each Chinese character becomes its (first) reading
 * without tone, other characters stay; all in lower case. "文档A" gives "wendanga".
 */
fun String.getPinYin(): String {
    val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }
    val builder = StringBuilder()
    for (c in this) {
        val readings = PinyinHelper.toHanyuPinyinStringArray(c, format)
        builder.append(readings?.firstOrNull() ?: c.lowercaseChar().toString())
    }
    return builder.toString()
}
