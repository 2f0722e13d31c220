// Stand-in for the app's backend, for tests and local runs only: an in-memory HTTP server (JDK httpserver + Gson)
// answering the paths of the Retrofit interfaces in com.landevia.todo.api under /api/v1/ with their DTOs' JSON shapes.
// Sign-in is a plain stand-in: SMS codes are random and only written to the log (System.out and [log]).
// WeChat prepay answers unpaid; membership comes only from a jade purchase or a test's own grantMembership call.
// Start beside the app: see main() below; point the app at it with -Dlandevia.baseUrl=http://127.0.0.1:PORT/api/v1/
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class StandInServer(port: Int = 0) {
    class ApiError(val code: Int, msg: String, val http: Int = 200) : Exception(msg)

    class User(val id: Long, val phone: String, var password: String) {
        var nickname = "用户" + phone.takeLast(4)
        var avatarUrl: String? = null; var avatarPresetId: Int? = null; var avatarBgId: Int? = null
        var points = 0; var jade = 0; var memberExpireAt: Long? = null
        val inviteCode = "I" + (100000 + id); var inviterBoundAt: Long? = null
        var inviterId: Long? = null; set(v) { field = v; inviterBoundAt = System.currentTimeMillis() }
        var unlockFree = 1; var delayFree = 1; var unlockUsed = 0; var delayUsed = 0
        var deletionRequestedAt: Long? = null; var badge = mutableMapOf<String, Any?>()
        var deviceId: String? = null
        val pointEvents = mutableListOf<Map<String, Any?>>(); val jadeEvents = mutableListOf<Map<String, Any?>>()
        val tickets = mutableListOf<Map<String, Any?>>(); val wins = mutableListOf<MutableMap<String, Any?>>()
        val feedback = mutableListOf<MutableMap<String, Any?>>(); val claimedChests = mutableMapOf<Long, String>()
        val sync = mutableMapOf<String, MutableList<MutableMap<String, Any?>>>(); var focusConfig: Any? = null
        val eventIds = mutableListOf<String>(); var lastSyncAt = 0L
        var challenge: MutableMap<String, Any?>? = null; val checkins = mutableMapOf<String, Int>()
        var roomId: Long? = null; var focusing = false; var todayMinutes = 0
    }
    class Session(val user: User, val refresh: String, var accessExpiresAt: Long, val refreshExpiresAt: Long, var revokedCode: Int? = null)
    class Room(val id: Long, var data: MutableMap<String, Any?>, val ownerId: Long) {
        val members = linkedSetOf<Long>(); val announcements = mutableListOf<MutableMap<String, Any?>>(); val read = mutableMapOf<Long, MutableSet<Long>>()
    }

    private val gson = Gson()
    private val random = SecureRandom()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val log = CopyOnWriteArrayList<String>()
    val users = mutableMapOf<String, User>()
    private val sms = mutableMapOf<String, String>()
    private val sessions = mutableMapOf<String, Session>()
    private val rooms = mutableMapOf<Long, Room>()
    private var nextId = 1L
    var accessTtlSeconds = 3600L
    val refreshTtlSeconds = 30L * 24 * 3600
    var latestVersionCode = 1
    /** While set, uploads fail as an unavailable server would. */
    @Volatile var failSync = false
    val baseUrl get() = "http://127.0.0.1:${server.address.port}/api/v1/"

    private class Req(val ex: HttpExchange, val m: MatchResult, val body: JsonObject, val query: Map<String, String>, val raw: ByteArray) {
        var user: User? = null
        fun u() = user!!
        fun s(k: String) = body.get(k)?.takeIf { !it.isJsonNull }?.asString
        fun p(i: Int) = m.groupValues[i]
    }
    private class Route(val method: String, val re: Regex, val open: Boolean, val h: (Req) -> Any?)
    private val routes = mutableListOf<Route>()
    private fun on(method: String, path: String, open: Boolean = false, h: (Req) -> Any?) {
        routes += Route(method, Regex("/api/v1/" + path.replace(Regex("\\{\\w+\\}"), "([^/]+)")), open, h)
    }

    companion object {
        /** One server per test run; the app's base URL setting points at it. */
        val shared: StandInServer by lazy { StandInServer().start().also { System.setProperty("landevia.baseUrl", it.baseUrl) } }
    }

    fun start(): StandInServer { server.start(); say("stand-in listening on $baseUrl"); return this }
    fun stop() = server.stop(0)
    private fun say(line: String) { log += line; println("[stand-in] $line") }
    private fun now() = System.currentTimeMillis()
    private fun id() = synchronized(this) { nextId++ }

    // ---- a test's own calls ----
    fun addUser(phone: String, password: String) = synchronized(this) { User(id(), phone, password).also { users[phone] = it } }
    fun lastSmsCode(phone: String) = log.lastOrNull { it.startsWith("SMS to $phone ") }?.substringAfterLast(' ')
    fun expireAccessTokens() = synchronized(this) { sessions.values.forEach { it.accessExpiresAt = 0 } }
    fun revoke(phone: String, code: Int) = synchronized(this) { sessions.values.filter { it.user.phone == phone }.forEach { it.revokedCode = code } }
    fun grantMembership(phone: String, days: Int) = synchronized(this) { users.getValue(phone).let { it.memberExpireAt = maxOf(it.memberExpireAt ?: 0, now()) + days * 86_400_000L } }
    fun addJade(phone: String, n: Int) = synchronized(this) { users.getValue(phone).let { it.jade += n; it.jadeEvents += mapOf("id" to id(), "eventType" to "GRANT", "amount" to n, "month" to month(), "createdAt" to now()) } }
    fun addPoints(u: User, n: Int, type: String) { u.points += n; u.pointEvents += mapOf("id" to id(), "eventType" to type, "points" to n, "createdAt" to now()) }

    /** The account is deleted 30 days after the request (the app says so), as the ISO instant the app parses. */
    private fun deletionAt(requestedAt: Long) = java.time.Instant.ofEpochMilli(requestedAt + 30 * 86_400_000L).toString()
    /** The app's calendar day (it keeps Beijing time). */
    private fun today() = LocalDate.now(java.time.ZoneId.of("Asia/Shanghai"))
    private fun month() = today().let { it.year * 100 + it.monthValue }
    private fun userInfo(u: User) = mapOf("id" to u.id, "phone" to u.phone, "nickname" to u.nickname, "avatarUrl" to u.avatarUrl,
        "avatarPresetId" to u.avatarPresetId, "avatarBgId" to u.avatarBgId, "avatarChosen" to (u.avatarPresetId != null || u.avatarUrl != null),
        "totalPoints" to u.points, "inviteCode" to u.inviteCode, "memberExpireAt" to u.memberExpireAt,
        "isMemberActive" to ((u.memberExpireAt ?: 0) > now()), "inviterId" to u.inviterId)

    private fun issue(u: User, deviceId: String?, kickedOff: Boolean): Map<String, Any?> {
        val access = UUID.randomUUID().toString(); val refresh = UUID.randomUUID().toString()
        sessions[access] = Session(u, refresh, now() + accessTtlSeconds * 1000, now() + refreshTtlSeconds * 1000)
        u.deviceId = deviceId
        return mapOf("accessToken" to access, "refreshToken" to refresh, "accessTokenExpiresIn" to accessTtlSeconds,
            "refreshTokenExpiresIn" to refreshTtlSeconds, "user" to userInfo(u), "kickedOff" to kickedOff)
    }
    private fun checkCode(phone: String, purpose: String, code: String?) {
        if (code == null || sms.remove("$phone/$purpose") != code) throw ApiError(1002, "验证码错误或已过期")
    }

    init {
        // ---- auth ----
        on("POST", "auth/sms/send", true) { r ->
            val phone = r.s("phone") ?: ""; val purpose = r.s("purpose") ?: "REGISTER"
            if (phone.length != 11) throw ApiError(1000, "手机号格式错误")
            if (purpose == "REGISTER" && phone in users) throw ApiError(1001, "该手机号已注册")
            if (purpose == "PASSWORD_RESET" && phone !in users) throw ApiError(1004, "该手机号未注册")
            val code = (100000 + random.nextInt(900000)).toString()
            sms["$phone/$purpose"] = code; say("SMS to $phone $purpose code $code"); null
        }
        on("POST", "auth/register/phone", true) { r ->
            val phone = r.s("phone") ?: ""
            if (phone in users) throw ApiError(1001, "该手机号已注册")
            checkCode(phone, "REGISTER", r.s("verificationCode"))
            val u = User(id(), phone, r.s("password") ?: "").also { users[phone] = it }
            r.s("nickname")?.let { u.nickname = it }
            issue(u, null, false)
        }
        on("POST", "auth/login/phone", true) { r ->
            val u = users[r.s("phone")]?.takeIf { it.password == r.s("password") } ?: throw ApiError(1003, "手机号或密码错误")
            val device = r.s("deviceId")
            val others = sessions.values.filter { it.user === u && it.revokedCode == null && u.deviceId != null && u.deviceId != device }
            others.forEach { it.revokedCode = 2004 }
            issue(u, device, others.isNotEmpty())
        }
        on("POST", "auth/refresh", true) { r ->
            val e = sessions.entries.firstOrNull { it.value.refresh == r.s("refreshToken") } ?: throw ApiError(2003, "refresh token 无效", 401)
            e.value.revokedCode?.let { throw ApiError(it, "会话已失效") }
            if (e.value.refreshExpiresAt < now()) throw ApiError(2002, "refresh token 已过期", 401)
            sessions.remove(e.key); issue(e.value.user, r.s("deviceId") ?: e.value.user.deviceId, false)
        }
        on("POST", "auth/logout") { r -> sessions.values.removeIf { it.user === r.u() }; null }
        on("POST", "auth/password/reset", true) { r ->
            val u = users[r.s("phone")] ?: throw ApiError(1004, "该手机号未注册")
            checkCode(u.phone, "PASSWORD_RESET", r.s("verificationCode"))
            u.password = r.s("newPassword") ?: ""; sessions.values.removeIf { it.user === u }; null
        }
        // ---- user ----
        on("GET", "user/me") { r -> userInfo(r.u()) }
        on("PATCH", "user/me") { r -> r.u().apply { r.s("nickname")?.let { nickname = it }; r.s("avatarPresetId")?.let { avatarPresetId = it.toInt() }; r.s("avatarBgId")?.let { avatarBgId = it.toInt() } }.let(::userInfo) }
        on("GET", "user/me/mine-entry-badge-seen") { r -> r.u().badge }
        on("PUT", "user/me/mine-entry-badge-seen") { r -> r.u().badge.apply { r.body.entrySet().forEach { (k, v) -> put(k, if (v.isJsonNull) null else v.asString) } } }
        on("POST", "user/me/verify-password") { r -> if (r.s("password") != r.u().password) throw ApiError(1003, "密码错误") else null }
        on("POST", "user/me/delete-request") { r -> val at = now().also { r.u().deletionRequestedAt = it }; mapOf("status" to "PENDING", "deletionScheduledAt" to deletionAt(at), "message" to "已提交注销申请", "revokeDeadline" to deletionAt(at)) }
        on("GET", "user/me/deletion-status") { r -> r.u().deletionRequestedAt?.let { val d = (now() - it) / 86_400_000; mapOf("status" to "PENDING_DELETE", "deletionRequestedAt" to java.time.Instant.ofEpochMilli(it).toString(), "deletionScheduledAt" to deletionAt(it), "daysRemaining" to 30 - d, "daysSinceRequest" to d, "canRevoke" to true) } ?: mapOf("status" to "NONE", "canRevoke" to false) }
        on("POST", "user/me/delete-revoke") { r -> r.u().deletionRequestedAt = null; null }
        on("POST", "file/avatar") { r -> r.u().avatarUrl = "${baseUrl}files/avatar/${r.u().id}-${id()}.jpg"; files[r.u().avatarUrl!!.substringAfter("/api/v1/")] = multipartFile(r.raw); r.u().avatarUrl }
        on("GET", "files/avatar/([^/]+)", true) { r -> throw Served(files["files/avatar/" + r.p(1)] ?: throw ApiError(404, "not found", 404)) }
        on("POST", "user/inviter/lookup") { r -> mapOf("inviterNickname" to (inviter(r.s("inviteCode"), r.u()).nickname)) }
        on("POST", "user/inviter/bind") { r -> if (r.u().inviterId != null) throw ApiError(1005, "已绑定邀请人"); r.u().inviterId = inviter(r.s("inviteCode"), r.u()).id; userInfo(r.u()) }
        on("GET", "user/invitations") { r -> invitees(r.u()).map { mapOf("userId" to it.id, "nickname" to it.nickname, "phone" to it.phone.take(3) + "****" + it.phone.takeLast(4), "createdAt" to it.inviterBoundAt) } }
        on("GET", "user/referral/summary") { r -> mapOf("invitedCount" to invitees(r.u()).size, "claimablePoints" to invitees(r.u()).count { it.id !in r.u().claimedChests } * 100) }
        on("GET", "user/referral/history/claimed") { r -> r.u().claimedChests.map { (k, v) -> mapOf("inviteeId" to k, "inviteeNickname" to users.values.firstOrNull { it.id == k }?.nickname, "yearMonth" to month().toString(), "rewardType" to v, "status" to "CLAIMED", "eventTimeMillis" to now()) } }
        on("GET", "user/referral/history/expired") { _ -> emptyList<Any>() }
        on("GET", "user/referral/chests") { r -> val c = invitees(r.u()).map { mapOf("chestKind" to "INVITE", "inviteeId" to it.id, "inviteeNickname" to it.nickname, "status" to if (it.id in r.u().claimedChests) "CLAIMED" else "PENDING", "claimedRewardType" to r.u().claimedChests[it.id], "expiresAtMillis" to now() + 86_400_000L * 30) }
            mapOf("chests" to c, "pendingChestCount" to c.count { it["status"] == "PENDING" }, "yearMonth" to month().toString(), "monthExpiresAtMillis" to now() + 86_400_000L * 30) }
        on("POST", "user/referral/chests/claim") { r -> val invitee = r.s("inviteeId")!!.toLong()
            if (invitees(r.u()).none { it.id == invitee } || invitee in r.u().claimedChests) throw ApiError(1006, "宝箱不可领取")
            reward(r.u(), invitee, r.s("rewardType") ?: "POINTS") }
        on("POST", "user/referral/invitee-bind/claim") { r -> if (r.u().inviterId == null || 0L in r.u().claimedChests) throw ApiError(1006, "宝箱不可领取"); reward(r.u(), 0L, r.s("rewardType") ?: "POINTS") }
        on("POST", "user/feedback") { r -> val text = multipartField(r.raw, "content") ?: throw ApiError(1000, "内容不能为空")
            r.u().feedback += mutableMapOf("id" to id(), "content" to text, "hasImages" to (String(r.raw, Charsets.ISO_8859_1).contains("name=\"images\"")), "createdAtMillis" to now()); null }
        on("GET", "user/feedback") { r -> val page = r.query["page"]?.toInt() ?: 1; val size = r.query["size"]?.toInt() ?: 20; val all = r.u().feedback.reversed()
            mapOf("items" to all.drop((page - 1).coerceAtLeast(0) * size).take(size).map { mapOf("id" to it["id"], "contentPreview" to (it["content"] as String).take(40), "createdAtMillis" to it["createdAtMillis"], "hasReply" to (it["replyContent"] != null)) }, "total" to all.size, "page" to page, "size" to size) }
        on("GET", "user/feedback/{id}") { r -> r.u().feedback.firstOrNull { it["id"].toString() == r.p(1) } ?: throw ApiError(404, "反馈不存在") }
        // ---- points, cards, jade, lottery, membership ----
        on("GET", "points/balance") { r -> mapOf("totalPoints" to r.u().points) }
        on("GET", "points/events") { r -> page(r.u().pointEvents.reversed(), r) }
        for (kind in listOf("unlock", "delay")) {
            on("GET", "points/cards/$kind/price") { r -> mapOf("cardType" to kind.uppercase(), "currentPrice" to price(r.u(), kind), "monthlyUsedCount" to used(r.u(), kind)) }
            on("POST", "points/cards/$kind/consume") { r -> val u = r.u(); val p = price(u, kind)
                if (u.points < p) throw ApiError(3005, "积分不足")
                addPoints(u, -p, "${kind.uppercase()}_CARD"); if (kind == "unlock") u.unlockUsed++ else u.delayUsed++
                mapOf("success" to true, "newBalance" to u.points, "pointsSpent" to p) }
            on("POST", "user-cards/$kind/consume") { r -> val u = r.u()
                if ((if (kind == "unlock") u.unlockFree else u.delayFree) <= 0) throw ApiError(3010, "免费卡不足")
                if (kind == "unlock") u.unlockFree-- else u.delayFree--
                mapOf("success" to true, "unlockAvailable" to u.unlockFree, "delayAvailable" to u.delayFree) }
        }
        on("GET", "user-cards/balance") { r -> mapOf("unlockAvailable" to r.u().unlockFree, "delayAvailable" to r.u().delayFree) }
        on("GET", "jade/balance") { r -> mapOf("balance" to r.u().jade, "month" to month()) }
        on("GET", "jade/events") { r -> page(r.u().jadeEvents.reversed().filter { m -> r.query["month"]?.let { it == m["month"].toString() } ?: true }, r) }
        on("GET", "jade/products") { _ -> products }
        on("POST", "jade/exchange/{productId}") { r -> val p = products.firstOrNull { it["productId"] == r.p(1) } ?: throw ApiError(404, "商品不存在")
            val u = r.u(); val cost = p["price"] as Int
            if (u.jade < cost) throw ApiError(3006, "玉石不足")
            u.jade -= cost; u.jadeEvents += mapOf("id" to id(), "eventType" to "EXCHANGE", "amount" to -cost, "month" to month(), "createdAt" to now())
            val ticket = "T" + id(); u.tickets += mapOf("exchangeId" to id(), "ticketNo" to ticket, "createdAt" to now(), "month" to month())
            mapOf("success" to true, "newBalance" to u.jade, "jadeSpent" to cost, "ticketNo" to ticket) }
        on("GET", "lottery/my-overview") { r -> mapOf("latest" to mapOf("drawId" to month().toLong(), "title" to "${month()} 抽奖", "yearMonth" to month(), "status" to "OPEN",
            "myTicketCount" to r.u().tickets.count { it["month"] == month() }), "history" to emptyList<Any>()) }
        on("GET", "lottery/my-tickets") { r -> r.u().tickets.partition { it["month"] == month() }.let { (a, p) -> mapOf("active" to a, "past" to p) } }
        on("GET", "lottery/my-wins") { r -> mapOf("list" to r.u().wins, "total" to r.u().wins.size) }
        on("POST", "lottery/wins/{id}/shipping") { r -> val w = r.u().wins.firstOrNull { it["id"].toString() == r.p(1) } ?: throw ApiError(404, "中奖记录不存在")
            listOf("recipientName", "recipientPhone", "shippingAddress").forEach { w[it] = r.s(it) }; w["addressSubmittedAt"] = now(); w["fulfillmentStatus"] = "ADDRESS_SUBMITTED"; null }
        on("GET", "member/plans") { _ -> plans }
        on("GET", "member/pay/plans") { _ -> plans }
        on("POST", "member/pay/wechat-app/prepay") { r -> say("prepay ${r.s("planKey")} for ${r.u().phone}: unpaid"); mapOf("outTradeNo" to "UNPAID-" + id(), "wxAppParams" to null) }
        on("POST", "member/purchase/jade") { r -> val p = plans.firstOrNull { it["planKey"] == r.s("planKey") } ?: throw ApiError(404, "套餐不存在")
            val u = r.u(); val cost = p["priceJade"] as Int
            if (u.jade < cost) throw ApiError(3006, "玉石不足")
            u.jade -= cost; u.jadeEvents += mapOf("id" to id(), "eventType" to "MEMBER", "amount" to -cost, "month" to month(), "createdAt" to now())
            u.memberExpireAt = maxOf(u.memberExpireAt ?: 0, now()) + (p["durationDays"] as Int) * 86_400_000L
            mapOf("success" to true, "memberExpireAt" to u.memberExpireAt, "jadeSpent" to cost, "newJadeBalance" to u.jade) }
        // ---- sync ----
        on("GET", "sync/recent-event-ids") { r -> mapOf("eventIds" to r.u().eventIds.takeLast(r.query["limit"]?.toInt() ?: 100)) }
        on("POST", "sync") { r -> if (failSync) throw ApiError(503, "sync unavailable", 503); sync(r.u(), r.body) }
        // ---- challenge ----
        on("GET", "api/challenge/home") { r -> challengeHome(r.u()) }
        on("POST", "api/challenge/register") { r -> val u = r.u()
            if (u.challenge != null) throw ApiError(3009, "已报名")
            u.challenge = mutableMapOf("id" to id(), "seasonId" to season["seasonId"], "seasonNo" to season["seasonNo"], "seasonTitle" to season["title"], "status" to "REGISTERED",
                "registerTime" to today().toString(), "totalCheckinDays" to 0, "consecutiveDays" to 0); u.challenge }
        on("POST", "api/challenge/checkin") { r -> checkin(r.u(), today().toString(), "NORMAL") }
        on("POST", "api/challenge/remake") { r -> val cost = 50; if (r.u().points < cost) throw ApiError(3005, "积分不足")
            addPoints(r.u(), -cost, "CHALLENGE_REMAKE"); checkin(r.u(), r.s("targetDate")!!, "REMAKE") + ("remakePointsCost" to cost) }
        on("GET", "api/challenge/checkin-list") { r -> challengeHome(r.u()).let { h -> mapOf("seasonId" to h["seasonId"], "seasonNo" to h["seasonNo"], "seasonTitle" to h["title"], "challengeType" to h["challengeType"],
            "startDate" to h["startDate"], "endDate" to h["endDate"], "totalDays" to h["totalDays"], "checkedDays" to h["checkedDays"], "remakeCount" to 0, "todayPoints" to 0, "canCheckinToday" to h["canCheckinToday"], "calendar" to h["calendar"]) } }
        // ---- music, version ----
        on("GET", "music/list") { _ -> music }
        on("GET", "music/{musicKey}/url") { r -> val m = music.firstOrNull { it["musicKey"] == r.p(1) } ?: throw ApiError(404, "曲目不存在")
            if (m["isMemberOnly"] == true && (r.u().memberExpireAt ?: 0) <= now()) throw ApiError(2006, "会员专享")
            mapOf("musicKey" to m["musicKey"], "downloadUrl" to "${baseUrl}files/music/${m["musicKey"]}.mp3") }
        on("GET", "version/check", true) { r -> val has = (r.query["versionCode"]?.toInt() ?: 0) < latestVersionCode
            mapOf("hasUpdate" to has, "versionCode" to latestVersionCode, "versionName" to "1.$latestVersionCode", "downloadUrl" to if (has) "${baseUrl}files/app.apk" else null, "changelog" to "", "isForceUpdate" to false) }
        on("GET", "version/share", true) { _ -> mapOf("hasShareInfo" to true, "downloadUrl" to "${baseUrl}files/app.apk", "qrCodeUrl" to null, "versionName" to "1.$latestVersionCode") }
        // ---- study rooms ----
        on("GET", "study-rooms/create-eligibility") { r -> val m = r.u().sync["focusRecords"].orEmpty().sumOf { (it["durationMinutes"] as? Number)?.toInt() ?: 0 }
            mapOf("eligible" to (m >= 600), "totalFocusMinutes" to m, "requiredMinutes" to 600) }
        on("POST", "study-rooms") { r -> if (r.u().roomId != null) throw ApiError(3011, "已在自习室中")
            val room = Room(id(), mutableMapOf(), r.u().id); room.data.putAll(gson.fromJson(r.body, Map::class.java) as Map<String, Any?>)
            room.data["joinCode"] = (100000 + random.nextInt(900000)).toString(); room.data["joinPassword"] = r.s("password")
            rooms[room.id] = room; enter(r.u(), room); me(r.u()) }
        on("POST", "study-rooms/join") { r -> val room = byCode(r.s("joinCode")); if (r.u().roomId != null) throw ApiError(3011, "已在自习室中")
            if (room.data["joinPassword"] != null && room.data["joinPassword"] != r.s("password")) throw ApiError(3012, "密码错误")
            if (room.members.size >= max(room)) throw ApiError(3013, "自习室已满"); enter(r.u(), room); me(r.u()) }
        on("POST", "study-rooms/lookup") { r -> val room = byCode(r.s("joinCode")); val s = summary(room, r.u())
            mapOf("roomId" to room.id, "name" to s["name"], "intro" to s["intro"], "memberCount" to room.members.size, "maxMembers" to max(room), "passwordRequired" to s["passwordRequired"], "isPublic" to s["isPublic"], "full" to (room.members.size >= max(room))) }
        on("GET", "study-rooms/public") { r -> val kw = r.query["keyword"].orEmpty(); val page = (r.query["page"]?.toInt() ?: 1) - 1; val size = r.query["size"]?.toInt() ?: 20
            val all = rooms.values.filter { it.data["isPublic"] == true && (it.data["name"] as String).contains(kw) }.map { summary(it, r.u()) }
            mapOf("content" to all.drop(page * size).take(size), "totalElements" to all.size, "totalPages" to (all.size + size - 1) / size, "page" to page + 1, "size" to size) }
        on("POST", "study-rooms/leave") { r -> r.u().roomId?.let { rooms[it]?.members?.remove(r.u().id) }; r.u().roomId = null; null }
        on("GET", "study-rooms/me") { r -> if (r.u().roomId == null) null else me(r.u()) }
        on("PUT", "study-rooms/me/presence") { r -> r.u().focusing = r.body.get("active")?.asBoolean == true; null }
        on("GET", "study-rooms/{roomId}/members/underperforming-today") { r -> val room = owned(r); val ids = under(room); mapOf("count" to ids.size, "userIds" to ids) }
        on("POST", "study-rooms/{roomId}/members/remove-underperforming-today") { r -> val room = owned(r); val ids = under(room)
            ids.forEach { id -> room.members.remove(id); users.values.first { it.id == id }.roomId = null }; mapOf("removedCount" to ids.size) }
        on("GET", "study-rooms/{roomId}/leaderboard") { r -> val room = room(r); val e = room.members.map { id -> users.values.first { it.id == id } }.sortedByDescending { it.todayMinutes }
            val entries = e.mapIndexed { i, u -> mapOf("rank" to i + 1, "userId" to u.id, "nickname" to u.nickname, "avatarUrl" to u.avatarUrl, "avatarPresetId" to u.avatarPresetId, "avatarBgId" to u.avatarBgId,
                "todayMinutes" to u.todayMinutes, "focusing" to u.focusing, "totalFocusDays" to 0, "currentStreakDays" to 0, "self" to (u === r.u()), "motto" to null) }
            mapOf("room" to summary(room, r.u()), "entries" to entries, "myRank" to (e.indexOf(r.u()) + 1).takeIf { it > 0 }, "focusingCount" to e.count { it.focusing },
                "unreadAnnouncement" to room.announcements.lastOrNull { it["id"] as Long !in room.read[r.u().id].orEmpty() }?.let { ann(room, it, r.u()) }) }
        on("DELETE", "study-rooms/{roomId}/members/{userId}") { r -> val room = owned(r); val id = r.p(2).toLong()
            room.members.remove(id); users.values.firstOrNull { it.id == id }?.roomId = null; null }
        on("POST", "study-rooms/{roomId}/dissolve") { r -> val room = owned(r); room.data["dissolved"] = true
            room.members.forEach { id -> users.values.first { it.id == id }.roomId = null }; room.members.clear(); null }
        on("GET", "study-rooms/{roomId}/announcements") { r -> val room = room(r); mapOf("items" to room.announcements.map { ann(room, it, r.u()) }, "contentMaxLength" to 500, "retentionMax" to 20) }
        on("POST", "study-rooms/{roomId}/announcements") { r -> val room = owned(r)
            val a = mutableMapOf<String, Any?>("id" to id(), "content" to r.s("content"), "authorUserId" to r.u().id, "authorNickname" to r.u().nickname, "createdAt" to now(), "updatedAt" to now())
            room.announcements += a; if (room.announcements.size > 20) room.announcements.removeAt(0); ann(room, a, r.u()) }
        on("POST", "study-rooms/{roomId}/announcements/{aid}/read") { r -> room(r).read.getOrPut(r.u().id) { mutableSetOf() } += r.p(2).toLong(); null }
        on("PATCH", "study-rooms/{roomId}/announcements/{aid}") { r -> val room = owned(r); val a = room.announcements.first { it["id"].toString() == r.p(2) }
            a["content"] = r.s("content"); a["updatedAt"] = now(); ann(room, a, r.u()) }
        on("DELETE", "study-rooms/{roomId}/announcements/{aid}") { r -> owned(r).announcements.removeIf { it["id"].toString() == r.p(2) }; null }
        on("GET", "study-rooms/{roomId}") { r -> summary(room(r), r.u()) }
        on("PATCH", "study-rooms/{roomId}") { r -> val room = owned(r)
            r.body.entrySet().forEach { (k, v) -> if (!v.isJsonNull) when (k) {
                "password" -> room.data["joinPassword"] = v.asString; "clearPassword" -> if (v.asBoolean) room.data["joinPassword"] = null
                "clearDailyMinMinutes" -> if (v.asBoolean) room.data["dailyMinMinutes"] = null
                else -> room.data[k] = gson.fromJson(v, Any::class.java) } }
            summary(room, r.u()) }
        server.createContext("/") { ex -> handle(ex) }
    }

    private class Served(val bytes: ByteArray) : Exception()
    private val files = mutableMapOf<String, ByteArray>()
    private val products = listOf(mapOf("productId" to "lottery_ticket", "name" to "抽奖券", "price" to 10, "description" to "兑换一张本月抽奖券"))
    private val plans = listOf(mapOf("planKey" to "month", "name" to "月度会员", "durationDays" to 30, "priceJade" to 30, "sortOrder" to 1, "priceCny" to 12.0, "payEnabled" to true),
        mapOf("planKey" to "year", "name" to "年度会员", "durationDays" to 365, "priceJade" to 300, "sortOrder" to 2, "priceCny" to 98.0, "payEnabled" to true))
    private val music = listOf(mapOf("id" to 1L, "musicKey" to "rain", "displayName" to "雨声", "isMemberOnly" to false), mapOf("id" to 2L, "musicKey" to "forest", "displayName" to "森林", "isMemberOnly" to true))
    private val season = today().minusDays(7).let { s -> mapOf("seasonId" to 1L, "seasonNo" to "S1", "title" to "21天专注挑战", "challengeType" to "MARATHON_21",
        "startDate" to s.toString(), "endDate" to s.plusDays(20).toString(), "totalDays" to 21) }

    private fun price(u: User, kind: String) = 20 + 10 * used(u, kind)
    private fun used(u: User, kind: String) = if (kind == "unlock") u.unlockUsed else u.delayUsed
    private fun page(all: List<Map<String, Any?>>, r: Req): List<Map<String, Any?>> { val p = r.query["page"]?.toInt() ?: 0; val s = r.query["size"]?.toInt() ?: 50; return all.drop(p * s).take(s) }
    private fun inviter(code: String?, self: User) = users.values.firstOrNull { it.inviteCode == code && it !== self } ?: throw ApiError(1007, "邀请码无效")
    private fun invitees(u: User) = users.values.filter { it.inviterId == u.id }
    private fun reward(u: User, key: Long, type: String): Map<String, Any?> {
        u.claimedChests[key] = type
        when (type) { "JADE" -> addJade(u.phone, 5); "UNLOCK_CARD" -> u.unlockFree++; "DELAY_CARD" -> u.delayFree++; "MEMBER_7D" -> grantMembership(u.phone, 7); else -> addPoints(u, 100, "REFERRAL") }
        return mapOf("id" to id())
    }
    private fun challengeHome(u: User): Map<String, Any?> {
        val reg = u.challenge; val start = LocalDate.parse(season["startDate"] as String)
        val cal = (0 until 21).map { i -> val d = start.plusDays(i.toLong()).toString(); mapOf("date" to d, "dayNumber" to i + 1,
            "status" to when { d in u.checkins -> "CHECKED"; d < today().toString() -> "MISSED"; d == today().toString() -> "TODAY"; else -> "FUTURE" }, "checkinType" to null) }
        return season + mapOf("type" to if (reg == null) "NOT_REGISTERED" else "REGISTERED", "posterUrl" to null, "checkedDays" to u.checkins.size,
            "consecutiveDays" to u.checkins.size, "remakeCount" to 0, "dailyPointsRequirement" to 0, "remakePointsCost" to 50, "registerTime" to reg?.get("registerTime"),
            "daysUntilStart" to 0, "todayPoints" to u.checkins[today().toString()], "canCheckinToday" to (reg != null && today().toString() !in u.checkins),
            "calendar" to cal, "status" to reg?.get("status"))
    }
    private fun checkin(u: User, date: String, type: String): Map<String, Any?> {
        if (u.challenge == null) throw ApiError(3008, "未报名挑战")
        if (date in u.checkins) throw ApiError(3009, "已打卡")
        u.checkins[date] = 10; addPoints(u, 10, "CHALLENGE_CHECKIN")
        return mapOf("id" to id(), "seasonId" to 1L, "checkinDate" to date, "pointsEarned" to 10, "checkinType" to type, "checkinTime" to java.time.LocalDateTime.now().toString())
    }
    private fun byCode(code: String?) = rooms.values.firstOrNull { it.data["joinCode"] == code && it.data["dissolved"] != true } ?: throw ApiError(404, "自习室不存在")
    private fun room(r: Req) = rooms[r.p(1).toLong()]?.takeIf { r.u().id in it.members } ?: throw ApiError(404, "自习室不存在")
    private fun owned(r: Req) = room(r).also { if (it.ownerId != r.u().id) throw ApiError(2006, "仅房主可操作") }
    private fun max(room: Room) = (room.data["maxMembers"] as? Number)?.toInt() ?: 50
    private fun enter(u: User, room: Room) { room.members += u.id; u.roomId = room.id }
    private fun under(room: Room) = room.members.filter { id -> id != room.ownerId && users.values.first { it.id == id }.todayMinutes < ((room.data["dailyMinMinutes"] as? Number)?.toInt() ?: 0) }
    private fun me(u: User) = rooms.getValue(u.roomId!!).let { mapOf("roomId" to it.id, "role" to if (it.ownerId == u.id) "OWNER" else "MEMBER", "room" to summary(it, u)) }
    private fun ann(room: Room, a: Map<String, Any?>, u: User) = a + mapOf("read" to (a["id"] in room.read[u.id].orEmpty()), "latest" to (room.announcements.lastOrNull() === a))
    private fun summary(room: Room, u: User) = room.data.filterKeys { it != "password" } + mapOf("id" to room.id, "maxMembers" to max(room), "memberCount" to room.members.size,
        "passwordRequired" to (room.data["joinPassword"] != null), "joinPassword" to room.data["joinPassword"].takeIf { room.ownerId == u.id },
        "myRole" to if (room.ownerId == u.id) "OWNER" else if (u.id in room.members) "MEMBER" else null, "ownerUserId" to room.ownerId,
        "dissolved" to (room.data["dissolved"] == true), "focusingCount" to room.members.count { id -> users.values.first { it.id == id }.focusing },
        "filterSummary" to null, "isPublic" to (room.data["isPublic"] == true))

    /** Stores uploads per kind with server ids, applies deletions, and answers with everything changed since lastSyncAt. */
    private fun sync(u: User, body: JsonObject): Map<String, Any?> {
        val since = body.get("lastSyncAt")?.takeIf { !it.isJsonNull }?.asLong ?: 0L
        val stamp = now(); val out = mutableMapOf<String, Any?>("lastSyncAt" to stamp)
        for ((kind, down) in listOf("habits" to "habits", "habitCheckIns" to "habitCheckIns", "focusRecords" to "focusRecords", "todoSeries" to "todoSeries",
                "todoInstances" to "todoInstances", "focusPresets" to "focusPresets", "schedules" to "schedules")) {
            val store = u.sync.getOrPut(kind) { mutableListOf() }
            body.getAsJsonArray(kind)?.forEach { e ->
                val item = (gson.fromJson(e, Map::class.java) as Map<String, Any?>).toMutableMap()
                val sid = (item.remove("serverId") as? Number)?.toLong()
                // Check-ins and instances name their parent by server id or client id; downloads carry its server id.
                val (parentKind, parent) = mapOf("habitCheckIns" to ("habits" to "habit"), "todoInstances" to ("todoSeries" to "series"))[kind] ?: (null to null)
                if (parentKind != null) item[parent + "Id"] = (item["${parent}ServerId"] as? Number)?.toLong()
                    ?: u.sync[parentKind].orEmpty().firstOrNull { it["clientId"] == item["${parent}ClientId"] }?.get("id")
                val old = store.firstOrNull { (sid != null && it["id"] == sid) || (it["clientId"] != null && it["clientId"] == item["clientId"]) }
                if (old != null) old.putAll(item) else store += item.apply { put("id", sid ?: id()) }
                (old ?: item)["syncedAt"] = stamp
            }
            val singular = mapOf("habits" to "Habit", "todoSeries" to "TodoSeries", "todoInstances" to "TodoInstance", "focusPresets" to "FocusPreset", "schedules" to "Schedule")[kind]
            if (singular != null) {
                val ids = body.getAsJsonArray("deleted${singular}ServerIds")?.map { it.asLong }.orEmpty()
                val cids = body.getAsJsonArray("deleted${singular}Ids")?.map { it.asLong }.orEmpty()
                val gone = store.filter { (it["id"] as Number).toLong() in ids || (it["clientId"] as? Number)?.toLong() in cids }
                store.removeAll(gone)
                out["deleted${singular}ServerIds"] = gone.map { it["id"] }; out["deleted${singular}Ids"] = gone.mapNotNull { it["clientId"] }
            }
            out[down] = store.filter { ((it["syncedAt"] as? Number)?.toLong() ?: 0) > since }.map { it - "syncedAt" }
        }
        body.get("focusConfig")?.takeIf { !it.isJsonNull }?.let { u.focusConfig = gson.fromJson(it, Map::class.java) }
        out["focusConfig"] = u.focusConfig
        body.getAsJsonArray("events")?.forEach { e -> val o = e.asJsonObject; val id = o.get("id").asString
            if (id !in u.eventIds) { u.eventIds += id; if (o.get("type")?.asString?.startsWith("POINT") == true) addPoints(u, 1, o.get("type").asString) } }
        body.getAsJsonObject("studyRoomTodayStats")?.let { u.todayMinutes = it.get("focusMinutes").asInt }
        u.lastSyncAt = stamp
        return out
    }

    private fun multipartParts(raw: ByteArray): List<Pair<String, ByteArray>> {
        val text = String(raw, Charsets.ISO_8859_1); val boundary = text.substringBefore("\r\n")
        if (!boundary.startsWith("--")) return emptyList()
        return text.split(boundary).mapNotNull { part -> val name = Regex("name=\"([^\"]+)\"").find(part)?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1) }
    }
    private fun multipartField(raw: ByteArray, name: String) = multipartParts(raw).firstOrNull { it.first == name }?.second?.toString(Charsets.UTF_8)
    private fun multipartFile(raw: ByteArray) = multipartParts(raw).firstOrNull()?.second ?: raw

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val raw = ex.requestBody.readBytes()
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        var http = 200
        val answer: Any? = try {
            val match = routes.firstNotNullOfOrNull { r -> r.re.matchEntire(path)?.takeIf { r.method == ex.requestMethod }?.let { r to it } }
                ?: throw ApiError(404, "no such path", 404)
            val isJson = ex.requestHeaders.getFirst("Content-Type")?.contains("json") == true
            val body = if (isJson && raw.isNotEmpty()) JsonParser.parseString(String(raw, Charsets.UTF_8)).asJsonObject else JsonObject()
            val req = Req(ex, match.second, body, query, raw)
            synchronized(this) {
                if (!match.first.open) {
                    val s = sessions[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")] ?: throw ApiError(2003, "token 无效", 401)
                    s.revokedCode?.let { throw ApiError(it, if (it == 2004) "已在其他设备登录" else "账号不可用", 401) }
                    if (s.accessExpiresAt < now()) throw ApiError(2002, "token 已过期", 401)
                    req.user = s.user
                }
                mapOf("code" to 0, "message" to "ok", "data" to match.first.h(req))
            }
        } catch (e: Served) {
            ex.sendResponseHeaders(200, e.bytes.size.toLong()); ex.responseBody.use { it.write(e.bytes) }; return
        } catch (e: ApiError) {
            http = e.http; mapOf("code" to e.code, "message" to e.message, "data" to null)
        } catch (e: Exception) {
            http = 500; mapOf("code" to 500, "message" to e.toString(), "data" to null)
        }
        val bytes = gson.toJson(answer).toByteArray(Charsets.UTF_8)
        say("${ex.requestMethod} $path -> $http ${(answer as Map<*, *>)["code"]}")
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(http, bytes.size.toLong()); ex.responseBody.use { it.write(bytes) }
    }
}

/** Runs the stand-in on the port given (default 8080) until the process is stopped. */
fun main(args: Array<String>) {
    StandInServer(args.firstOrNull()?.toInt() ?: 8080).start()
}
