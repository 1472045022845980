package com.torsavio.kotlin.service
