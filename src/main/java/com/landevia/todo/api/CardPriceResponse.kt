package com.landevia.todo.api

/** 卡片价格查询响应 */
data class CardPriceResponse(
    /** 卡片类型，可空 */
    val cardType: String?,
    val currentPrice: Int,
    val monthlyUsedCount: Int
)
