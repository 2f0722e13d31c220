package com.landevia.todo.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 卡片价格配置表实体
 */
@Entity(tableName = "card_price_configs")
data class CardPriceConfigEntity(
    @PrimaryKey
    @ColumnInfo(name = "card_type")
    val cardType: Int,                       // 卡片类型

    @ColumnInfo(name = "base_price")
    val basePrice: Int,                      // 基础价格

    @ColumnInfo(name = "current_price")
    val currentPrice: Int,                   // 当前价格

    @ColumnInfo(name = "purchase_count")
    val purchaseCount: Int,                  // 购买次数

    @ColumnInfo(name = "price_multiplier")
    val priceMultiplier: Int,                // 价格乘数

    @ColumnInfo(name = "max_price")
    val maxPrice: Int,                       // 最大价格

    @ColumnInfo(name = "updated_at")
    val updatedAt: Long                      // 更新时间
)
