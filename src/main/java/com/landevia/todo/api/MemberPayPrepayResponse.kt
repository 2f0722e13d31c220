/*
 * Prepay reply: a trade number and an optional, loosely typed map of WeChat app payment
 * parameters.
 */
package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

data class MemberPayPrepayResponse(
    @SerializedName("outTradeNo") val outTradeNo: String,
    @SerializedName("wxAppParams") val wxAppParams: Map<String, Any?>? = null,
)
