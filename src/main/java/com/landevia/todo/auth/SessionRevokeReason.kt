package com.landevia.todo.auth

/** Why the server ended the session (see ApiException's force-logout codes). */
enum class SessionRevokeReason { KICKED, ACCOUNT_DELETED, ACCOUNT_LOCKED }
