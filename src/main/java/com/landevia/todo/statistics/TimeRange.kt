package com.landevia.todo.statistics

/** Period of the overview's summaries; the settings store its ordinal as default_view. */
enum class TimeRange { DAY, WEEK, MONTH, QUARTER, YEAR }

/** Period of the focus distribution card. */
enum class FocusDistributionRange { DAY, WEEK, MONTH, CUSTOM }
