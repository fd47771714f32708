@file:JvmName("RehabilitationCenterActivityKt")

package com.ym.hetao.activity

/**
 * Same address as the literal in RehabilitationCenterActivity; change both together.
 */
private const val IMAGE_URL = "http://app.example/walnut/public/upload/andriod/kfzx.png"
