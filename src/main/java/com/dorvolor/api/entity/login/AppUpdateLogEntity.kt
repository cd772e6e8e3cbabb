/*
 * Groups one update's change-log lines under a title.
 */
package com.dorvolor.api.entity.login

class AppUpdateLogEntity(
    val title: String,
    val log: Array<String>
)
