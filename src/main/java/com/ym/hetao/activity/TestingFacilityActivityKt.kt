package com.ym.hetao.activity
