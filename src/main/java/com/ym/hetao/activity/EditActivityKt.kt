package com.ym.hetao.activity

private const val STATUS_POSITION = 0
private const val WORK_POSITION = 1
private const val HISTROY_POSITION = 2
private const val LIFE_POSITION = 3
private const val DISEASE_POSITION = 4
