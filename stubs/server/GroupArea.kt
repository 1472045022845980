package server

import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Resource groups (under /group/, camelCase keys): no call of the app makes a group or a post, so they come
 * from the data file stubs/server/groups.json, loaded once into this area's store; join, post/like and
 * post/views update it (member counts, each user's joined groups and liked posts, likes and views).
 * A link of the file ("/s/1...") is served with this server's address in front.
 */
class GroupArea(private val store: Store) : Area {

    private class Post(val json: JSONObject, val groupId: String) {
        val id: String = json.getString("postId")
        val createTime: Long = json.optLong("createTime")
        var views: Long = json.optLong("views")
        var likes: Long = json.optLong("likes")
        val likedBy = mutableSetOf<Long>()
    }

    private class Group(val json: JSONObject) {
        val id: String = json.getString("groupId")
        var members: Int = json.optInt("memberCount")
        val classIds: List<Long> = json.optJSONArray("classIdList")?.let { a -> (0 until a.length()).map { a.getLong(it) } }.orEmpty()
        val posts = mutableListOf<Post>()
    }

    private val data: JSONObject by lazy { JSONObject(File(DATA_FILE).readText()) }
    private val groups: List<Group> by lazy {
        val list = data.getJSONArray("groups")
        (0 until list.length()).map { i ->
            Group(list.getJSONObject(i)).also { g ->
                val posts = g.json.optJSONArray("posts") ?: JSONArray()
                (0 until posts.length()).forEach { g.posts += Post(posts.getJSONObject(it), g.id) }
            }
        }
    }

    /** Each user's joined groups (uk -> group id -> join time). */
    private val joined = mutableMapOf<Long, LinkedHashMap<String, Long>>()

    override fun serve(req: Req): MockResponse? {
        if (!req.path.startsWith("/group/")) return null
        val user = store.user(req) ?: return notSignedIn()
        return synchronized(this) {
            when (req.path.removePrefix("/group/")) {
                "info" -> group(req)?.let { answer(0, "data" to info(it, user, req)) } ?: answer(ERR_NO_GROUP)
                "post/list" -> group(req)?.let { postList(it, user, req) } ?: answer(ERR_NO_GROUP)
                "join" -> group(req)?.let { join(it, user, req.param("op_type") == "add") } ?: answer(ERR_NO_GROUP)
                "post/like" -> post(req)?.let { like(it, user, req.int("is_like") == 1) } ?: answer(ERR_NO_POST)
                "post/views" -> post(req)?.let { it.views++; answer(0) } ?: answer(ERR_NO_POST)
                "joined" -> groupList(joinedIds(user, req).mapNotNull { id -> groups.firstOrNull { it.id == id } }, user, req)
                "recommend" -> groupList(groups.filter { it.json.optBoolean("recommend") && it.id !in mine(user) }, user, req)
                "discover" -> groupList(groups.filter { req.int("class_id").toLong() in it.classIds }, user, req)
                "category/list" -> answer(0, "data" to JSONObject().put("list", data.getJSONArray("categories")))
                "feed/list" -> feed(req)
                "hasupdate" -> answer(0, "data" to JSONObject().put("hasUnread", 0))
                else -> null
            }
        }
    }

    private fun mine(user: Store.User) = joined.getOrPut(user.uk) { LinkedHashMap() }

    private fun group(req: Req): Group? = groups.firstOrNull { it.id == req.param("group_id") }

    private fun post(req: Req): Post? = group(req)?.posts?.firstOrNull { it.id == req.param("post_id") }

    /** joined: the asked ids (comma separated) among the user's groups, or all of them when none is asked. */
    private fun joinedIds(user: Store.User, req: Req): List<String> {
        val asked = req.param("group_ids").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        return mine(user).keys.filter { asked.isEmpty() || it in asked }
    }

    private fun base(req: Req): String = req.raw.requestUrl!!.let { "${it.scheme}://${it.host}:${it.port}" }

    private fun info(g: Group, user: Store.User, req: Req): JSONObject {
        val joinTime = mine(user)[g.id]
        return JSONObject()
            .put("groupId", g.id)
            .put("groupName", g.json.getString("groupName"))
            .put("groupIconUrl", "")
            .put("memberCount", g.members)
            .put("description", g.json.optString("description"))
            .put("joinStatus", if (joinTime != null) 1 else 0)
            .put("isOpen", 1)
            .put("joinTime", joinTime ?: 0L)
            .put("fileCount", g.posts.sumOf { p -> p.externalUrls().sumOf { it.optInt("fileNum") } })
            .put("linkUrl", base(req) + "/wap/share-resource-team?gid=" + g.id)
            .put("latestPostFileName", g.posts.maxByOrNull { it.createTime }?.externalUrls()?.firstOrNull()?.optString("fileName") ?: "")
            .put("classIdList", JSONArray(g.classIds))
            .put("recommend", g.json.optBoolean("recommend"))
    }

    private fun groupList(list: List<Group>, user: Store.User, req: Req): MockResponse =
        answer(0, "data" to JSONObject().put("list", array(list.map { info(it, user, req) })))

    private fun Post.externalUrls(): List<JSONObject> =
        json.optJSONArray("externalUrls")?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } }.orEmpty()

    /** A link of the data file with this server's address in front. */
    private fun link(json: JSONObject, req: Req): JSONObject =
        JSONObject(json.toString()).put("url", base(req) + json.optString("url"))

    /** post/list: the group's posts, newest first, older than last_time (when given), page_size at a time. */
    private fun postList(g: Group, user: Store.User, req: Req): MockResponse {
        val lastTime = req.param("last_time")?.toLongOrNull() ?: 0L
        val size = req.int("page_size", 20).coerceAtLeast(1)
        val older = g.posts.sortedByDescending { it.createTime }.filter { lastTime <= 0 || it.createTime < lastTime }
        val page = older.take(size)
        val list = page.map { p ->
            JSONObject()
                .put("postId", p.id)
                .put("uname", p.json.optString("uname"))
                .put("headUrl", "")
                .put("groupId", g.id)
                .put("content", p.json.optString("content").replace(Regex("(?<=\\s|^)/s/"), base(req) + "/s/"))
                .put("createTime", p.createTime)
                .put("updateTime", p.createTime)
                .put("externalUrls", array(p.externalUrls().map { link(it, req) }))
                .put("views", p.views)
                .put("likes", p.likes)
                .put("isLiked", user.uk in p.likedBy)
        }
        return answer(0, "data" to JSONObject()
            .put("list", array(list))
            .put("hasMore", older.size > page.size)
            .put("lastTime", page.lastOrNull()?.createTime ?: 0L))
    }

    private fun join(g: Group, user: Store.User, add: Boolean): MockResponse {
        val mine = mine(user)
        if (add && g.id !in mine) {
            mine[g.id] = System.currentTimeMillis() / 1000
            g.members++
        } else if (!add && mine.remove(g.id) != null) {
            g.members--
        }
        return answer(0)
    }

    private fun like(p: Post, user: Store.User, like: Boolean): MockResponse {
        if (like && p.likedBy.add(user.uk)) p.likes++
        if (!like && p.likedBy.remove(user.uk)) p.likes--
        return answer(0)
    }

    /** feed/list: the question square, newest first, after last_question_id, page_size at a time. */
    private fun feed(req: Req): MockResponse {
        val all = data.getJSONArray("questions").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            .sortedByDescending { it.optLong("createTime") }
        val after = req.param("last_question_id").orEmpty()
        val from = if (after.isEmpty()) 0 else all.indexOfFirst { it.getString("questionId") == after } + 1
        val page = all.drop(from).take(req.int("page_size", 20).coerceAtLeast(1))
        val list = page.map { q ->
            val replies = q.optJSONArray("replyList") ?: JSONArray()
            val out = JSONArray()
            var resources = 0
            for (i in 0 until replies.length()) {
                val r = JSONObject(replies.getJSONObject(i).toString()).put("respondentAvatar", "")
                val contents = r.optJSONArray("contentList") ?: JSONArray()
                for (j in 0 until contents.length()) {
                    val c = contents.getJSONObject(j)
                    val urls = c.optJSONArray("urlList") ?: JSONArray()
                    resources += urls.length()
                    c.put("urlList", array((0 until urls.length()).map { link(urls.getJSONObject(it), req) }))
                }
                out.put(r)
            }
            JSONObject(q.toString()).put("replyList", out).put("replyNum", out.length()).put("resourceNum", resources)
        }
        return answer(0, "data" to JSONObject()
            .put("list", array(list))
            .put("hasMore", from + page.size < all.size)
            .put("lastQuestionId", page.lastOrNull()?.getString("questionId") ?: "")
            .put("questionTotal", all.size)
            .put("resourceTotal", list.sumOf { it.getInt("resourceNum") }))
    }

    companion object {
        const val DATA_FILE = "stubs/server/groups.json"
        const val ERR_NO_GROUP = 2
        const val ERR_NO_POST = 2
    }
}
