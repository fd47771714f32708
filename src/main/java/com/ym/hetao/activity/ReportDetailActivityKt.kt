package com.ym.hetao.activity

/**
 * These keys and type values are file-private, so only code in this file can see them.
 */
private const val TYPE_KEY = "type_key"
private const val HISTORY_KEY = "history_key"
private const val NEWEST_KEY = "newest_key"
private const val TYPE_NEW = "type_new"
private const val TYPE_HISTORY = "type_history"
private const val TYPE_NEWEST = "type_newest"
