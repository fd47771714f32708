package com.ym.hetao.activity

private const val LOGIN_TYPE_KEY = "login_type_key"
