package com.torsavio.united.international.pay

/**
 * 支付方式的接口
 */
internal interface IPay
