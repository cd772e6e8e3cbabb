// Stands in for the app's server: the account endpoints (start config, version, SMS code, login, name, account, QR login, token refresh).
package com.dorvolor.server

/** Phone numbers and prefixes as the server keeps them: digits only ("+86" -> "86"). */
object Phones {
    fun prefix(text: String?): String = text?.filter { it.isDigit() } ?: ""
    fun number(text: String?): String = text?.filter { it.isDigit() } ?: ""

    /** The prefix and number of a call's fields, refused unless both look like a phone number. */
    fun of(call: Call, prefixField: String = "prefix", phoneField: String = "phone"): Pair<String, String> {
        val rawPrefix = call.param(prefixField)?.trim() ?: ""
        val rawPhone = call.param(phoneField)?.trim() ?: ""
        val prefix = prefix(rawPrefix)
        val phone = number(rawPhone)
        if (prefix.isEmpty() || prefix.length > 4 || rawPrefix.trimStart('+') != prefix ||
            phone.length < 4 || phone.length > 15 || rawPhone.any { !it.isDigit() && it != ' ' && it != '-' }
        ) throw Refusal(400, "Invalid phone number")
        return prefix to phone
    }
}

/** JSON views of the state, with the field names of the app's entities (com.dorvolor.api.entity). */
object Views {

    /** UserEntity; with a session, the login fields (token, im_token, expires_in, refresh_token). */
    fun user(server: StandInServer, user: User, session: Session? = null): Map<String, Any?> = linkedMapOf(
        "_id" to user.id,
        "token" to session?.token,
        "im_token" to session?.imToken,
        "name" to user.name,
        "phone" to user.phone,
        "balance" to user.balance.toPlainString(),
        "avatar" to user.avatar,
        "gender" to user.gender,
        "signature" to user.signature,
        "background" to user.background,
        "qr_code" to server.qrText("app://userInfo?id=" + user.id),
        "region" to user.region,
        "region_id" to user.regionId,
        "birthday" to user.birthday,
        "tmm_id" to user.tmmId,
        "isset_tmm_id" to user.isSetTmmId,
        "itime" to user.createdAt,
        "utime" to user.updatedAt,
        "is_star" to 0,
        "is_friend" to 0,
        "is_blocked" to 0,
        "hide_it" to 0,
        "hide_me" to 0,
        "search_way" to user.searchWay,
        "phone_prefix" to user.phonePrefix,
        "language" to user.language,
        "type" to 0,
        // The moment the token ends, in epoch seconds (the app's TokenInterceptor reads it so).
        "expires_in" to (session?.expiresAt ?: 0L),
        "refresh_token" to (session?.refreshToken ?: "")
    )

    /** AccountInfoEntity. */
    fun account(user: User): Map<String, Any?> = linkedMapOf(
        "balance" to user.balance.toPlainString(),
        "coin_money" to user.coinMoney.toPlainString(),
        "isset_pay_pwd" to if (user.payPasswordHash != null) 1 else 0,
        "is_bind_card" to if (user.bankCards.isNotEmpty()) 1 else 0
    )
}

/** J01-J05: ConfigApi start.json, VersionApi version.json, CaptchaApi captcha.json, WalletApi login and account. */
object AccountEndpoints {

    fun register(routes: Routes) {
        routes.get("start.json", needsUser = false, handler = ::startConfig)
        routes.get("version.json", needsUser = false, handler = ::appVersion)
        routes.post("captcha.json", needsUser = false, handler = ::sendCaptcha)
        routes.post("login.json", needsUser = false, handler = ::login)
        routes.post("login/token.json", needsUser = false, handler = ::refreshToken)
        routes.get("user.json", handler = ::currentUser)
        routes.post("user.json", handler = ::updateName)
        routes.get("user/account.json", handler = ::accountInfo)
        routes.post("user/updatecode.json", handler = ::answerLoginCode)
    }

    /** AppConfigEntity: versions, media host, upload region and bucket, limits, phone prefixes, phone code. */
    private fun startConfig(call: Call): Reply {
        call.int("phone_prefix_ver", 0)
        call.int("general_ver", 0)
        val s = call.settings
        // The whole prefix list every time: the app replaces its cached config with this answer.
        val prefixes = linkedMapOf(
            "ver" to s.phonePrefixVersion,
            "list" to s.countries.map { linkedMapOf("_id" to it.id, "name" to it.name, "code" to it.code) }
        )
        val files = call.server.baseUrl + "files"
        return Reply.ok(
            linkedMapOf(
                "general_ver" to s.generalVersion,
                "s_host" to files,
                "crop_host" to files,
                "rec_money_max_amount" to s.recMoneyMaxAmount,
                "red_env_remark" to s.redEnvRemark,
                "red_env_timeout" to s.redEnvTimeoutSeconds,
                "oto_red_env_max_sum" to s.otoRedEnvMaxSum,
                "rand_red_env_max_amount" to s.randRedEnvMaxAmount,
                "rand_red_env_max_sum" to s.randRedEnvMaxSum,
                "transfer_max_sum" to s.transferMaxSum,
                "phone_prefix" to prefixes,
                "phone_code" to s.phoneCode,
                "s3_region" to s.uploadRegion,
                "s3_bucket" to s.uploadBucket
            )
        )
    }

    /**
     * AppUpdateEntity of the newest release for the platform type. android_forced: 1 when a
     * release newer than the app's version (header "version") is forced, 0 when newer ones are
     * optional, -1 when the app is up to date; android_log: the logs of every release newer than
     * the app, newest first (else the newest one's). No release held: no data.
     */
    private fun appVersion(call: Call): Reply {
        val type = call.int("type", 0)
        val newest = call.state.releases.newest(type) ?: return Reply.ok(null, "No release")
        val appVersion = call.header("version") ?: "0"
        val newer = Releases.compareVersions(newest.version, appVersion) > 0
        val forced = when {
            !newer -> -1
            call.state.releases.forcedSince(type, appVersion) -> 1
            else -> 0
        }
        val logs = if (newer) call.state.releases.newerThan(type, appVersion).flatMap { it.log } else newest.log
        return Reply.ok(
            linkedMapOf(
                "_id" to newest.id,
                "version" to newest.version,
                "android_url" to newest.url,
                "android_log" to logs.map { linkedMapOf("title" to it.title, "log" to it.lines) },
                "android_forced" to forced
            )
        )
    }

    /**
     * Makes a new random 6-digit code for the phone and purpose (act) and keeps it; the SMS itself
     * is a device's. Without a phone, the logged-in user's. Purposes other than login need a
     * registered phone.
     */
    private fun sendCaptcha(call: Call): Reply {
        val act = call.required("act")
        val me = call.user
        val (prefix, phone) = if (call.param("phone").isNullOrBlank() && me != null) {
            me.phonePrefix to me.phone
        } else {
            Phones.of(call)
        }
        if (act != "login" && call.state.users.byPhone(prefix, phone) == null) {
            return Reply.fail(400, "Phone number not registered")
        }
        call.state.smsCodes.send(prefix, phone, act)
        return Reply.ok(null, "Verification code sent")
    }

    /**
     * The code must be the last one sent to the phone for login, and fresh. The first login of a
     * phone makes its user (no name yet); every login makes a new session (token, IM token,
     * refresh token).
     */
    private fun login(call: Call): Reply {
        val (prefix, phone) = Phones.of(call)
        val code = call.required("code")
        val clientId = call.param("cid")?.trim() ?: ""
        if (!call.state.smsCodes.consume(prefix, phone, "login", code)) {
            return Reply.fail(400, "Incorrect or expired verification code")
        }
        val user = call.state.users.byPhone(prefix, phone) ?: call.state.users.create(prefix, phone)
        val session = call.state.sessions.open(user, clientId)
        return Reply.ok(Views.user(call.server, user, session), "Login successful")
    }

    /** A valid refresh token gives a new token and refresh token; otherwise HTTP 402. */
    private fun refreshToken(call: Call): Reply {
        val refresh = call.param("refresh_token")?.trim() ?: ""
        val session = call.state.sessions.refresh(refresh, call.param("cid")?.trim() ?: "")
            ?: return Reply.status(402, "Refresh token invalid or expired")
        val user = call.state.users.byId(session.userId) ?: return Reply.status(402, "User not found")
        return Reply.ok(Views.user(call.server, user, session))
    }

    private fun currentUser(call: Call): Reply = Reply.ok(Views.user(call.server, call.me()))

    /** Sets the name from first and last name ("first last"). */
    private fun updateName(call: Call): Reply {
        val first = call.required("f_name")
        val last = call.param("l_name")?.trim() ?: ""
        if (first.length + last.length > 64) return Reply.fail(400, "Name too long")
        val me = call.me()
        me.firstName = first
        me.lastName = last
        me.name = listOf(first, last).filter { it.isNotEmpty() }.joinToString(" ")
        me.updatedAt = nowSeconds()
        return Reply.ok(Views.user(call.server, me))
    }

    private fun accountInfo(call: Call): Reply = Reply.ok(Views.account(call.me()))

    /**
     * The app's answer to another device's QR login: status 1 scanned, 2 approved (the waiting
     * device then gets a session of this user), any other value refuses it. One account per code,
     * within the code's life; an answered code is spent.
     */
    private fun answerLoginCode(call: Call): Reply {
        val status = call.requiredInt("status")
        val code = call.required("code")
        val me = call.me()
        val login = call.state.loginCodes.get(code) ?: return Reply.fail(400, "Invalid QR code")
        if (login.status == LoginCodeStatus.APPROVED || login.status == LoginCodeStatus.DENIED) {
            return Reply.fail(400, "QR code already used")
        }
        if (nowSeconds() - login.createdAt > call.settings.loginCodeLifeSeconds) {
            return Reply.fail(400, "QR code expired")
        }
        if (login.userId != null && login.userId != me.id) {
            return Reply.fail(400, "QR code scanned by another account")
        }
        login.userId = me.id
        login.status = when (status) {
            1 -> LoginCodeStatus.SCANNED
            2 -> LoginCodeStatus.APPROVED
            else -> LoginCodeStatus.DENIED
        }
        if (login.status == LoginCodeStatus.APPROVED) {
            login.session = call.state.sessions.open(me, "qr-login:" + login.code)
        }
        return Reply.ok(linkedMapOf("code" to login.code, "status" to status))
    }
}
