@file:JvmName("TimeUtilsKt")

package com.ym.hetao.util

//设置毫秒时间戳

private const val MINUTE = (60 * 1000)//1分钟
private const val HOUR = 60 * MINUTE//1小时
/**
 * Int arithmetic: DAY is 86,400,000, within Int range, but 25 * DAY would overflow.
 */
private const val DAY = 24 * HOUR//1天
