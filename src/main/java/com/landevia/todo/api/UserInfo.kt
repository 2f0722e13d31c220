package com.landevia.todo.api

/**
 * 用户信息
 */
data class UserInfo(
    val id: Long,
    val phone: String?,
    val nickname: String?,
    val avatarUrl: String? = null,
    val avatarPresetId: Int? = null, // 预设头像ID
    val avatarBgId: Int? = null,     // 头像背景色ID
    val avatarChosen: Boolean? = null,   // 是否已选择头像
    val totalPoints: Int?,
    val inviteCode: String? = null,
    val memberExpireAt: Long? = null,   // 会员到期时间
    val isMemberActive: Boolean? = null, // 是否为有效会员
    val inviterId: Long? = null         // 邀请人 userId
)
