/*
 * JSON body for the prepay call, carrying only the key of the plan.
 */
package com.landevia.todo.api

import com.google.gson.annotations.SerializedName

data class MemberPayPrepayRequest(@SerializedName("planKey") val planKey: String)
