// Stands in for the app's server: the Discover area (nearby businesses and comments, people nearby, shake, regions, mini-programs).
package com.dorvolor.server

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * - discover/category.json, property.json, partner.json: the business categories, the business
 *   properties (filters) and the partner page.
 * - discover/business/list.json (cate_id, lat, lon, page, row, keyword, rank, pro_id, distance in km,
 *   0 = any): the category's businesses around the caller, nearest first (rank "Popularity": most
 *   viewed first), each with its distance in metres; discover/business.json (id, lat, lon): one,
 *   counted as viewed.
 * - discover/comment/list.json (bid, page, row), discover/comment.json (bid, content, img): a
 *   business's comments, newest first.
 * - region.json: the countries (the server's phone countries), each with its count of provinces;
 *   region/countrySubList.json (id): a country's provinces, each with its cities.
 * - applet.json (page, row, kw): the mini-programs whose name holds kw; applet/mine.json: the
 *   caller's collected ones (_id = the collection, app_id = the mini-program);
 *   applet/collection.json (id = a mini-program), applet/cancel.json (id = a collection);
 *   oauth/authorize.json (id, scope): what the mini-program would get of the caller;
 *   oauth/authorize/code.json (id): a new one-time code of the caller for that mini-program.
 * - discover/user/save.json (lat, lon, region_id, signature, gender): the caller's people-nearby
 *   profile; discover/user/info.json: it (isset_info 0 before one is saved); discover/user/clear.json:
 *   drops it; discover/user/list.json (lat, lon, gender 0 = any, greet 1 = those the caller has
 *   asked to be friends): the others who saved one, nearest first.
 * - discover/shake.json (lat, lon): the nearest other person who shook within the last minute, or
 *   none; a match goes into both people's history, discover/shake/list.json (newest first), emptied
 *   by discover/shake/clear.json.
 */
object DiscoverEndpoints {

    class Business(
        val id: String, val cateId: String, val name: String, val lat: Double, val lon: Double,
        val propertyId: String = "", val phone: String? = null, val address: String? = null
    ) {
        var viewNum = 0
        val comments = mutableListOf<Map<String, Any?>>()
    }

    /** A people-nearby profile, or a shake: where and when. */
    class Spot(val userId: String, val lat: Double, val lon: Double, val regionId: String = "", val signature: String = "",
               val time: Long = System.currentTimeMillis())

    class Applet(val id: String, val name: String, val icon: String, val linkUrl: String)

    class Discover {
        val applets = mutableListOf<Applet>()
        /** Collections per user id: collection id to mini-program id. */
        val collected = HashMap<String, MutableList<Pair<String, String>>>()
        /** Authorization codes given: code to (user id, mini-program id). */
        val authCodes = HashMap<String, Pair<String, String>>()

        /** People-nearby profiles by user id. */
        val people = HashMap<String, Spot>()
        /** The last shake of each user. */
        val shakes = HashMap<String, Spot>()
        /** Shake matches by user id, oldest first: (match id, the other user's id). */
        val shakeHistory = HashMap<String, MutableList<Pair<String, String>>>()

        /** [userId] shakes at a place: the nearest other person who shook within the last minute, if any. */
        fun shake(userId: String, lat: Double, lon: Double): Spot? {
            val now = System.currentTimeMillis()
            val match = shakes.values.filter { it.userId != userId && now - it.time < 60_000 }
                .minByOrNull { distance(lat, lon, it.lat, it.lon) }
            shakes[userId] = Spot(userId, lat, lon, time = now)
            if (match != null) {
                val id = newId("s")
                shakeHistory.getOrPut(userId) { mutableListOf() } += id to match.userId
                shakeHistory.getOrPut(match.userId) { mutableListOf() } += id to userId
            }
            return match
        }

        fun applet(name: String, linkUrl: String): Applet = Applet(newId("a"), name, "", linkUrl).also { applets += it }

        val categories = mutableListOf<Pair<String, String>>()
        val properties = mutableListOf<Pair<String, String>>()
        val businesses = mutableListOf<Business>()
        var partnerUrl = "https://partner.example/"
        /** Provinces by country id, each with its cities (name to id). */
        val provinces = linkedMapOf(
            "CN" to mutableListOf("CN-GD" to "Guangdong", "CN-BJ" to "Beijing"),
            "US" to mutableListOf("US-CA" to "California", "US-NY" to "New York"),
            "TR" to mutableListOf("TR-34" to "Istanbul", "TR-06" to "Ankara")
        )
        val cities = linkedMapOf(
            "CN-GD" to listOf("CN-GD-GZ" to "Guangzhou", "CN-GD-SZ" to "Shenzhen"), "CN-BJ" to listOf("CN-BJ-BJ" to "Beijing"),
            "US-CA" to listOf("US-CA-LA" to "Los Angeles", "US-CA-SF" to "San Francisco"), "US-NY" to listOf("US-NY-NY" to "New York City"),
            "TR-34" to listOf("TR-34-KD" to "Kadikoy", "TR-34-BS" to "Besiktas"), "TR-06" to listOf("TR-06-CN" to "Cankaya")
        )
        var lastId = 0

        fun newId(prefix: String) = prefix + (++lastId)

        /** The name of the city, province or country with this region id; null when there is none. */
        fun regionName(id: String, countries: List<Country>): String? =
            cities.values.flatten().plus(provinces.values.flatten()).plus(countries.map { it.id to it.name }).firstOrNull { it.first == id }?.second

        fun category(name: String): String = newId("c").also { categories += it to name }

        fun property(name: String): String = newId("p").also { properties += it to name }

        fun business(cateId: String, name: String, lat: Double, lon: Double, propertyId: String = "",
                     phone: String? = null, address: String? = null): Business =
            Business(newId("b"), cateId, name, lat, lon, propertyId, phone, address).also { businesses += it }
    }

    fun discover(server: StandInServer): Discover = server.areaState(this) { Discover() }

    /** Metres between two points on the earth. */
    fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Int {
        val r = Math::toRadians
        val h = sin(r(lat2 - lat1) / 2).pow(2) + cos(r(lat1)) * cos(r(lat2)) * sin(r(lon2 - lon1) / 2).pow(2)
        return (2 * 6371000 * asin(sqrt(h))).toInt()
    }

    fun page(call: Call, list: List<Any?>): Reply {
        val page = call.int("page", 1).coerceAtLeast(1)
        val row = call.int("row", 20).coerceAtLeast(1)
        return Reply.ok(mapOf("count" to list.size, "page" to maxOf(1, (list.size + row - 1) / row),
            "data" to list.drop((page - 1) * row).take(row)))
    }

    private fun double(call: Call, name: String) =
        call.param(name)?.toDoubleOrNull() ?: throw Refusal(400, "Not a number: $name")

    private fun view(d: Discover, b: Business, lat: Double, lon: Double) = linkedMapOf(
        "_id" to b.id, "name" to b.name, "cate_name" to d.categories.firstOrNull { it.first == b.cateId }?.second,
        "thumb" to null, "rank" to 0, "city" to null, "adr" to b.address, "photos" to emptyList<String>(),
        "location" to listOf(b.lon, b.lat), "phone" to b.phone, "intro" to null, "content" to null,
        "pro_name" to d.properties.firstOrNull { it.first == b.propertyId }?.second,
        "comment_num" to b.comments.size, "view_num" to b.viewNum, "distance" to distance(lat, lon, b.lat, b.lon)
    )

    /** Someone as people nearby or a shake sees them from [lat], [lon]. */
    private fun person(call: Call, id: String, userId: String, at: Spot?, lat: Double, lon: Double): Map<String, Any?> {
        val u = call.state.users.byId(userId) ?: throw Refusal(404, "No such user")
        return linkedMapOf(
            "_id" to id, "obj_uid" to u.id, "gender" to u.gender, "location" to listOfNotNull(at?.lon, at?.lat),
            "region" to u.region, "signature" to (at?.signature?.takeIf { it.isNotEmpty() } ?: u.signature), "name" to u.name,
            "avatar" to u.avatar, "distance" to (at?.let { distance(lat, lon, it.lat, it.lon) } ?: 0), "from" to null,
            "moments_view" to 1, "isset_info" to if (at != null) 1 else 0,
            "is_friend" to if (call.me().id != u.id && ContactsEndpoints.contacts(call.server).areFriends(call.me().id, u.id)) 1 else 0,
            "view_duration" to "All", "background" to u.background
        )
    }

    private fun applet(d: Discover, id: String) = d.applets.firstOrNull { it.id == id } ?: throw Refusal(404, "No such mini program")

    fun register(routes: Routes) {
        routes.get("applet.json") { call ->
            val kw = call.param("kw")?.trim() ?: ""
            page(call, discover(call.server).applets.filter { it.name.contains(kw, true) }
                .map { mapOf("_id" to it.id, "name" to it.name, "icon" to it.icon, "link_url" to it.linkUrl, "app_id" to it.id) })
        }
        routes.get("applet/mine.json") { call ->
            val d = discover(call.server)
            page(call, d.collected[call.me().id].orEmpty().reversed().map { (cid, aid) ->
                applet(d, aid).let { mapOf("_id" to cid, "name" to it.name, "icon" to it.icon, "link_url" to it.linkUrl, "app_id" to it.id) }
            })
        }
        routes.post("applet/collection.json") { call ->
            val d = discover(call.server)
            val a = applet(d, call.required("id"))
            val mine = d.collected.getOrPut(call.me().id) { mutableListOf() }
            if (mine.any { it.second == a.id }) throw Refusal(400, "Already added")
            mine += d.newId("k") to a.id
            Reply.ok(null)
        }
        routes.post("applet/cancel.json") { call ->
            val mine = discover(call.server).collected[call.me().id]
            val id = call.required("id")
            if (mine == null || !mine.removeAll { it.first == id }) throw Refusal(404, "Not in your mini programs")
            Reply.ok(null)
        }
        routes.get("oauth/authorize.json") { call ->
            applet(discover(call.server), call.required("id"))
            val me = call.me()
            Reply.ok(mapOf("name" to me.name, "avatar" to me.avatar, "gender" to me.gender.toString()))
        }
        routes.get("oauth/authorize/code.json") { call ->
            val d = discover(call.server)
            val a = applet(d, call.required("id"))
            val code = java.util.UUID.randomUUID().toString().replace("-", "")
            d.authCodes[code] = call.me().id to a.id
            Reply.ok(mapOf("code" to code))
        }
        routes.get("region.json") { call ->
            val d = discover(call.server)
            Reply.ok(call.settings.countries.map { mapOf("_id" to it.id, "name" to it.name, "children" to (d.provinces[it.id]?.size ?: 0)) })
        }
        routes.get("region/countrySubList.json") { call ->
            val d = discover(call.server)
            val list = d.provinces[call.required("id")] ?: throw Refusal(404, "No such country")
            Reply.ok(list.map { (id, name) ->
                mapOf("_id" to id, "name" to name, "children" to d.cities[id].orEmpty().map { mapOf("_id" to it.first, "name" to it.second) })
            })
        }
        routes.post("discover/user/save.json") { call ->
            val d = discover(call.server)
            val me = call.me()
            val gender = call.int("gender", 0)
            if (gender !in 0..2) throw Refusal(400, "No such gender")
            val spot = Spot(me.id, double(call, "lat"), double(call, "lon"), call.param("region_id")?.trim() ?: "", call.param("signature")?.trim() ?: "")
            d.people[me.id] = spot
            me.gender = gender
            if (spot.signature.isNotEmpty()) me.signature = spot.signature
            if (spot.regionId.isNotEmpty()) {
                me.regionId = spot.regionId
                me.region = d.regionName(spot.regionId, call.settings.countries) ?: me.region
            }
            Reply.ok(person(call, me.id, me.id, spot, spot.lat, spot.lon))
        }
        routes.get("discover/user/info.json") { call ->
            val me = call.me()
            val spot = discover(call.server).people[me.id]
            Reply.ok(person(call, me.id, me.id, spot, spot?.lat ?: 0.0, spot?.lon ?: 0.0))
        }
        routes.get("discover/user/clear.json") { call ->
            discover(call.server).people.remove(call.me().id) ?: throw Refusal(404, "Not among people nearby")
            Reply.ok(null)
        }
        routes.get("discover/user/list.json") { call ->
            val d = discover(call.server)
            val me = call.me()
            val lat = double(call, "lat")
            val lon = double(call, "lon")
            val gender = call.int("gender", 0)
            val asked = ContactsEndpoints.contacts(call.server).applies.filter { it.from == me.id }.map { it.to }.toSet()
            val found = d.people.values.filter { it.userId != me.id }
                .filter { gender == 0 || call.state.users.byId(it.userId)?.gender == gender }
                .filter { call.int("greet", 0) != 1 || it.userId in asked }
                .sortedBy { distance(lat, lon, it.lat, it.lon) }
            page(call, found.map { person(call, it.userId, it.userId, it, lat, lon) })
        }
        routes.get("discover/shake.json") { call ->
            val lat = double(call, "lat")
            val lon = double(call, "lon")
            val match = discover(call.server).shake(call.me().id, lat, lon)
            Reply.ok(match?.let { person(call, discover(call.server).shakeHistory[call.me().id]!!.last().first, it.userId, it, lat, lon) })
        }
        routes.get("discover/shake/list.json") { call ->
            val d = discover(call.server)
            val lat = double(call, "lat")
            val lon = double(call, "lon")
            page(call, d.shakeHistory[call.me().id].orEmpty().reversed().map { (id, uid) -> person(call, id, uid, d.shakes[uid], lat, lon) })
        }
        routes.get("discover/shake/clear.json") { call ->
            discover(call.server).shakeHistory.remove(call.me().id)
            Reply.ok(null)
        }
        routes.get("discover/category.json") { call ->
            Reply.ok(discover(call.server).categories.map { mapOf("_id" to it.first, "name" to it.second, "thumb" to null) })
        }
        routes.get("discover/property.json") { call ->
            Reply.ok(discover(call.server).properties.map { mapOf("_id" to it.first, "name" to it.second) })
        }
        routes.get("discover/partner.json") { call -> Reply.ok(mapOf("url" to discover(call.server).partnerUrl)) }
        routes.get("discover/business/list.json") { call ->
            val d = discover(call.server)
            val lat = double(call, "lat")
            val lon = double(call, "lon")
            val cate = call.param("cate_id") ?: ""
            val keyword = call.param("keyword")?.trim() ?: ""
            val property = call.param("pro_id") ?: ""
            val km = call.int("distance", 0)
            val found = d.businesses.filter {
                (cate.isEmpty() || it.cateId == cate) && (keyword.isEmpty() || it.name.contains(keyword, true)) &&
                    (property.isEmpty() || it.propertyId == property) &&
                    (km == 0 || distance(lat, lon, it.lat, it.lon) < km * 1000)
            }
            val sorted = if (call.param("rank") == "Popularity") found.sortedByDescending { it.viewNum }
            else found.sortedBy { distance(lat, lon, it.lat, it.lon) }
            page(call, sorted.map { view(d, it, lat, lon) })
        }
        routes.get("discover/business.json") { call ->
            val d = discover(call.server)
            val b = d.businesses.firstOrNull { it.id == call.required("id") } ?: throw Refusal(404, "No such business")
            b.viewNum++
            Reply.ok(view(d, b, double(call, "lat"), double(call, "lon")))
        }
        routes.get("discover/comment/list.json") { call ->
            val b = discover(call.server).businesses.firstOrNull { it.id == call.required("bid") } ?: throw Refusal(404, "No such business")
            page(call, b.comments.reversed())
        }
        routes.post("discover/comment.json") { call ->
            val d = discover(call.server)
            val b = d.businesses.firstOrNull { it.id == call.required("bid") } ?: throw Refusal(404, "No such business")
            val me = call.me()
            val img = call.param("img")?.takeIf { it.isNotBlank() }
            val comment = linkedMapOf(
                "_id" to d.newId("m"), "bid" to b.id, "content" to call.required("content"),
                "resource" to img?.split(",")?.map { mapOf("url" to it) }, "uid" to me.id, "like_num" to 0,
                "itime" to System.currentTimeMillis() / 1000, "u_avatar" to me.avatar, "u_name" to me.name, "is_like" to 0
            )
            b.comments += comment
            Reply.ok(comment)
        }
    }
}
