package com.landevia.todo.api

import json.ApiName

enum class SmsPurpose {
    @ApiName("REGISTER")
    REGISTER,

    @ApiName("PASSWORD_RESET")
    PASSWORD_RESET
}
