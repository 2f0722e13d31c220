/*
 * Carries a server business error code alongside its message; ApiResponse throws it whenever code
 * is not 0. The companion lists the known codes, and isForceLogoutCode marks 4011, 4014 and 2004
 * as codes that need an immediate logout.
 */
package com.landevia.todo.api

/**
 * API 业务异常（含服务端 code）
 */
class ApiException(val code: Int, override val message: String) : Exception(message) {

    companion object {
        const val CODE_INSUFFICIENT_FREE_CARDS = 3010
        const val CODE_DUPLICATE_OPERATION = 3009
        const val CODE_STUDY_ROOM_CREATOR_INSUFFICIENT_FOCUS = 3014

        /** 2001 未授权 */
        const val CODE_UNAUTHORIZED = 2001
        /** 2002 token 已过期 */
        const val CODE_TOKEN_EXPIRED = 2002
        /** 2003 token 无效 */
        const val CODE_TOKEN_INVALID = 2003
        /** 2004 被踢下线 */
        const val CODE_KICKED_OFF = 2004
        const val CODE_FORBIDDEN = 2006
        /** 3005 积分不足 */
        const val CODE_INSUFFICIENT_POINTS = 3005
        /** 4011 账号已注销 */
        const val CODE_ACCOUNT_DELETED = 4011
        /** 4014 账号被锁定 */
        const val CODE_ACCOUNT_LOCKED = 4014

        /**
         * 是否为需要立即强制登出的 code
         * - 4011 账号已注销
         * - 4014 账号被锁定
         * - 2004 被踢下线
         */
        fun isForceLogoutCode(code: Int): Boolean = when (code) {
            // Every other code returns false, including the token codes 2001 to 2003 and 2006.
            CODE_ACCOUNT_DELETED, CODE_ACCOUNT_LOCKED, CODE_KICKED_OFF -> true
            else -> false
        }
    }
}
