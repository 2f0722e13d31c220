/*
 * Pairs a season id with a target date held as a plain string.
 */
package com.landevia.todo.api

data class RemakeRequest(val seasonId: Long, val targetDate: String)
