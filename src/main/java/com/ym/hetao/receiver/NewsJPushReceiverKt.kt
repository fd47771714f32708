@file:JvmName("NewsJPushReceiverKt")

package com.ym.hetao.receiver

/**
 * A private top-level value, so it is visible only inside this file.
 */
private val TAG = NewsJPushReceiver::class.java.simpleName
