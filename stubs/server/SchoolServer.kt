// Stand-in for the school's server: answers the app's calls from one school's data in school.json.
package schoolserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// One fixed 16x16 grey-blue PNG served for every images/<name>
private val PNG = Base64.getDecoder().decode(
    "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOYsGQdSYhhVMOohuGrAQAgTuIQC0gB3QAAAABJRU5ErkJggg==")
private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
private val JS_DATE = DateTimeFormatter.ofPattern("EEE MMM dd yyyy HH:mm:ss 'GMT+0000 (Coordinated Universal Time)'", Locale.ENGLISH)

// Fields holding an image/file/video path: a relative path is sent as baseUrl + path
private val URL_KEYS = setOf("logo", "path", "image", "img", "media", "profile_img", "facultyImage", "noticeFile")

private class Raw(val type: String, val bytes: ByteArray)

private fun JSONArray?.objs(): List<JSONObject> = if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }
private fun JSONArray?.strs(): List<String> = if (this == null) emptyList() else (0 until length()).map { getString(it) }
private fun JSONObject.arrayOf(key: String): JSONArray = optJSONArray(key) ?: JSONArray().also { put(key, it) }
private fun obj(vararg p: Pair<String, Any?>) = JSONObject().apply { p.forEach { put(it.first, it.second ?: JSONObject.NULL) } }
private fun ok(vararg p: Pair<String, Any?>) = obj("statusCode" to 1, *p)
private fun arr(items: List<Any>) = JSONArray(items)
private fun now(): String = STAMP.format(Instant.now())
private fun time(o: JSONObject, key: String): Instant = Instant.parse(o.getString(key))
// "H:mm", "HH:mm" or "HH:mm:ss" -> "HH:mm:ss", so times compare as strings
private fun hms(t: String) = t.split(":").let { p -> listOf(p[0], p.getOrElse(1) { "0" }, p.getOrElse(2) { "0" }) }
    .joinToString(":") { it.trim().padStart(2, '0') }
// "yyyy-M-d", padded or not
private fun ymd(s: String) = s.split("-").map { it.trim().toInt() }.let { LocalDate.of(it[0], it[1], it[2]) }
private fun num(d: Double): Any = if (d == Math.floor(d)) d.toLong() else d

private val rank = compareByDescending<JSONObject> { it.optDouble("correctAnswer") }
    .thenBy { it.optDouble("timeTaken") }.thenBy { time(it, "date") }

class SchoolServer(private val dataFile: File = File(System.getProperty("school.data") ?: "stubs/server/school.json")) {
    /** The school's data as the calls so far have left it. */
    var data = JSONObject(dataFile.readText())
        private set
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null

    val baseUrl: String get() = "http://127.0.0.1:${http!!.address.port}/"

    fun start(port: Int = 0): String {
        pool = Executors.newFixedThreadPool(8)
        http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            executor = pool
            start()
        }
        return baseUrl
    }

    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
    }

    @Synchronized
    fun reset() {
        data = JSONObject(dataFile.readText())
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/")
        val m = ex.requestMethod
        val route = routes["$m $path"]?.let { it to "" }
            ?: routes["$m ${path.substringBeforeLast('/', "")}/*"]?.let { it to path.substringAfterLast('/') }
        if (route == null) {
            ex.sendResponseHeaders(404, -1)
            ex.close()
            return
        }
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        val reply = synchronized(this) {
            route.first(body, route.second).let { it as? Raw ?: Raw("application/json; charset=utf-8", it.toString().toByteArray()) }
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(200, reply.bytes.size.toLong())
        ex.responseBody.use { it.write(reply.bytes) }
    }

    private val school get() = data.getJSONObject("school")
    private fun list(key: String) = data.optJSONArray(key).objs()
    private fun url(p: String) = if (p.isEmpty() || p.startsWith("http://") || p.startsWith("https://")) p else baseUrl + p
    // Copies the keys present, turning paths into URLs
    private fun JSONObject.pick(vararg keys: String) = JSONObject().also { o ->
        keys.filter { has(it) }.forEach { o.put(it, if (it in URL_KEYS) url(getString(it)) else get(it)) }
    }

    private fun student(id: String) = list("students").firstOrNull { id.isNotEmpty() && it.optString("studentId") == id }
    private fun klass(id: String) = list("classes").firstOrNull { it.optString("classId") == id }
    private fun subjects(classId: String) = klass(classId)?.optJSONArray("subjects").objs()
    private fun subjectName(classId: String, subjectId: String) = (klass(classId)?.let { listOf(it) } ?: list("classes"))
        .flatMap { it.optJSONArray("subjects").objs() }.firstOrNull { it.optString("subjectId") == subjectId }?.optString("subjectName")
    private fun video(id: String) = list("videos").firstOrNull { it.optString("videoId") == id }
    private fun notifications(id: String) = list("notifications").filter { id.isNotEmpty() && it.optString("studentId") == id }
    private fun unread(id: String) = notifications(id).count { !it.optBoolean("read") }
    private fun attendance(id: String) = list("attendance").filter { id.isNotEmpty() && it.optString("studentId") == id }
    private fun schedules(type: String, classId: String) = list("schedules")
        .filter { it.optString("type") == type && it.optString("classId") == classId }.sortedBy { time(it, "date_time") }
    private fun periods(classId: String, day: String) = list("timetable")
        .filter { it.optString("classId") == classId && it.optString("day").equals(day, true) }
        .flatMap { it.optJSONArray("periods").objs() }.sortedBy { hms(it.getString("from")) }
    // Per quiz having results: its best n, ranked
    private fun winners(n: Int) = list("quizzes").map { q ->
        q to list("quizResults").filter { it.optString("quizId") == q.optString("quizId") }.sortedWith(rank).take(n)
    }.filter { it.second.isNotEmpty() }
    // Groups in the class's subject order, subjects without items left out
    private fun bySubject(classId: String, items: List<JSONObject>, row: (JSONObject) -> JSONObject) = arr(subjects(classId).mapNotNull { s ->
        items.filter { it.optString("subjectId") == s.optString("subjectId") }.takeIf { it.isNotEmpty() }
            ?.let { obj("_id" to s["subjectName"], "data" to arr(it.map(row))) }
    })
    private fun vote(b: JSONObject, key: String) =
        video(b.optString("videoId"))?.let { it.put(key, it.optInt(key) + 1); ok() } ?: obj("statusCode" to 0)

    private val routes: Map<String, (JSONObject, String) -> Any> = mapOf(
        "GET school/get/*" to { _, _ ->
            ok("data" to school.pick("name", "city", "state", "address", "phone", "website", "lat", "lan", "logo").apply {
                put("slideImages", arr(school.optJSONArray("slideImages").strs().map { obj("path" to url(it)) }))
                put("facility", arr(school.optJSONArray("facilities").objs().map { it.pick("name", "path", "selected") }))
            })
        },
        "GET student/home/*" to { _, _ ->
            ok("data" to obj(
                "video" to list("videos").firstOrNull()?.pick("videoId", "likes", "dislikes", "title", "description", "type", "media", "url"),
                "news" to list("news").firstOrNull()?.pick("title", "media", "description")))
        },
        "GET quizwin/getwinner/*" to { _, _ ->
            ok("data" to arr(winners(1).map { (q, r) -> obj("quizName" to q["quizName"], "name" to r[0]["name"]) }))
        },
        "POST quizwin/getwinnerlist" to { _, _ ->
            ok("data" to arr(winners(3).map { (q, r) -> obj("_id" to q["quizName"], "winnerName" to arr(r.map { obj("name" to it["name"]) })) }))
        },
        "GET quiz/get" to { _, _ -> ok("data" to list("quizzes").lastOrNull()?.pick("quizId", "quizName", "qna")) },
        "POST quizwin/add" to { b, _ ->
            data.arrayOf("quizResults").put(b.pick("quizId", "quizName", "studentId", "name", "correctAnswer", "outOf", "timeTaken").put("date", now()))
            ok()
        },
        "POST advertisement/getad" to { b, _ ->
            ok("data" to list("ads").firstOrNull { ad ->
                ad.optJSONArray("publishOn").strs().any { it.equals(b.optString("publishOn"), true) } &&
                    listOf("city", "state").all { k -> ad.optString(k).let { it.isEmpty() || it.equals(b.optString(k), true) } }
            }?.pick("media", "url"))
        },
        "POST student/login" to { b, _ ->
            list("students").firstOrNull { it.optString("username") == b.optString("username") && it.optString("password") == b.optString("password") }
                ?.let { s ->
                    s.put("loggedIn", true)
                    ok("data" to obj("studentId" to s["studentId"], "classId" to s["classId"], "studentName" to s["name"],
                        "class" to s["className"], "studentImage" to url(s.optString("image"))))
                } ?: obj("statusCode" to 2)
        },
        "POST student/logout" to { b, _ -> student(b.optString("studentId"))?.put("loggedIn", false)?.put("token", ""); ok() },
        "POST student/updatetoken" to { b, _ -> student(b.optString("studentId"))?.put("token", b.optString("token")); ok() },
        "POST video/like" to { b, _ -> vote(b, "likes") },
        "POST video/dislike" to { b, _ -> vote(b, "dislikes") },
        "GET video/getcomment/*" to { _, id ->
            ok("data" to arr(video(id)?.optJSONArray("comments").objs().map { it.pick("studentName", "comment", "Date") }))
        },
        "POST video/addcomment" to { b, _ ->
            video(b.optString("videoId"))?.let {
                it.arrayOf("comments").put(b.pick("studentId", "studentName", "comment").put("Date", now()))
                ok()
            } ?: obj("statusCode" to 0)
        },
        "POST notification/count" to { b, _ -> ok("count" to unread(b.optString("studentId"))) },
        "POST notification/get" to { b, _ ->
            ok("data" to arr(notifications(b.optString("studentId")).sortedBy { time(it, "createDate") }
                .map { it.pick("notificationId", "key", "message", "createDate") }))
        },
        "POST notification/changestatus" to { b, _ ->
            val id = b.optString("studentId")
            notifications(id).filter { it.optString("notificationId") == b.optString("notificationId") }.forEach { it.put("read", true) }
            ok("count" to unread(id))
        },
        "POST team/get" to { _, _ -> ok("data" to arr(list("team").map { it.pick("name", "designation", "img") })) },
        "GET school/aboutus/*" to { _, _ -> ok("data" to obj("description" to school.optString("aboutUs"))) },
        "POST school/getallsociallink" to { _, _ ->
            ok("data" to JSONObject().also { o ->
                school.optJSONObject("social")?.let { s -> s.keys().forEach { k -> if (s.optString(k).isNotEmpty()) o.put(k, s.getString(k)) } }
            })
        },
        "GET faculty/getinfo/*" to { _, _ ->
            ok("data" to arr(list("faculty").map { it.pick("first_name", "profile_img", "qualification", "experience") }))
        },
        "GET gallery/getmedia/*" to { _, _ ->
            val g = data.optJSONObject("gallery") ?: JSONObject()
            ok("data" to arr(listOf(
                obj("_id" to "image", "data" to arr(g.optJSONArray("images").strs().map { obj("img" to url(it)) })),
                obj("_id" to "video", "data" to arr(g.optJSONArray("videos").strs().map { obj("video" to url(it)) })))))
        },
        "POST schedule/getrecent" to { b, _ ->
            val c = b.optString("classId")
            ok("data" to schedules("exam", c).firstOrNull { !time(it, "date_time").isBefore(Instant.now()) }?.let {
                obj("subjectName" to subjectName(c, it.optString("subjectId")), "title" to it["title"], "date_time" to it["date_time"])
            })
        },
        "POST timetable/getrecent" to { b, _ ->
            val from = hms(b.optString("from"))
            ok("data" to arr(periods(b.optString("classId"), b.optString("day")).filter { hms(it.getString("to")) > from }
                .map { it.pick("from", "to", "subject") }))
        },
        "POST score/getlatest" to { b, _ ->
            val s = student(b.optString("studentId"))
            val rows = list("scores").filter { s != null && it.optString("studentId") == s.optString("studentId") }
            val exam = list("schedules").filter { e -> rows.any { it.optString("examId") == e.optString("scheduleId") } }
                .maxByOrNull { time(it, "date_time") }
            val mine = rows.filter { it.optString("examId") == exam?.optString("scheduleId") }
            ok("data" to exam?.let {
                obj("studentName" to s!!["name"], "class" to s["className"],
                    "out_of_marks" to num(mine.sumOf { it.optDouble("out_of_marks") }), "total_marks" to num(mine.sumOf { it.optDouble("total_marks") }))
            }).apply { if (s != null) put("studentImage", url(s.optString("image"))) }
        },
        "POST attendance/student" to { b, _ ->
            val d = b.optString("date").take(10)
            val recs = attendance(b.optString("studentId")).filter { it.optString("date") == d }
            ok("data" to arr(if (recs.isEmpty()) emptyList()
                else listOf(obj("date" to d, "status" to if (recs.any { it.optString("status") == "0" }) "0" else "1"))))
        },
        "POST class/subjectlist" to { b, _ ->
            ok("data" to obj("subjects" to arr(subjects(b.optString("classId")).map { obj("subjectName" to it["subjectName"], "_id" to it["subjectId"]) })))
        },
        "POST attendance/get" to { b, _ ->
            val span = ymd(b.getString("startDate"))..ymd(b.getString("endDate"))
            val recs = attendance(b.optString("studentId"))
                .filter { it.optString("subjectId") == b.optString("subjectId") && ymd(it.getString("date")) in span }
            ok("data" to arr(if (recs.isEmpty()) emptyList()
                else listOf("present" to "1", "absent" to "0").map { (k, v) -> obj("_id" to k, "count" to recs.count { it.optString("status") == v }) }))
        },
        "POST student/getsingle" to { b, _ ->
            ok("data" to student(b.optString("studentId"))?.optJSONObject("fees")?.let { f ->
                f.pick("totalAmount", "balancedAmount").apply {
                    if (f.has("nextDueDate")) put("nextDueDate", JS_DATE.format(ymd(f.getString("nextDueDate")).atStartOfDay()))
                }
            })
        },
        "POST book/getall" to { b, _ ->
            ok("data" to arr(list("books").filter { it.optString("classId") == b.optString("classId") }.map { it.pick("bookName", "img", "facultyName") }))
        },
        "POST timetable/getbyweek" to { b, _ ->
            val c = b.optString("classId")
            ok("data" to arr(list("timetable").filter { it.optString("classId") == c }.map { it.optString("day") }.distinct().mapNotNull { d ->
                periods(c, d).takeIf { it.isNotEmpty() }?.let { p ->
                    obj("_id" to d, "data" to arr(p.map { it.pick("room_no", "from", "to", "facultyImage", "subject", "facultyName") }))
                }
            }))
        },
        "POST schedule/getbysubject" to { b, _ ->
            val c = b.optString("classId")
            ok("data" to bySubject(c, schedules(b.optString("type"), c)) { it.pick("title", "date_time") })
        },
        "POST schedule/getall" to { b, _ ->
            val c = b.optString("classId")
            val items = schedules(b.optString("type"), c)
            ok("data" to arr(klass(c)?.takeIf { items.isNotEmpty() }?.let {
                listOf(obj("_id" to it["name"], "data" to arr(items.map { s -> s.pick("title", "createDate", "date_time", "status") })))
            } ?: emptyList()))
        },
        "POST schedule/examlist" to { b, _ ->
            ok("data" to arr(schedules("exam", b.optString("classId")).filter { it.optString("subjectId") == b.optString("subjectId") }
                .map { it.pick("title", "scheduleId") }))
        },
        "POST score/getstudent" to { b, _ ->
            val id = b.optString("studentId")
            ok("data" to arr(list("scores").filter { id.isNotEmpty() && it.optString("studentId") == id && it.optString("examId") == b.optString("examId") }
                .map { it.pick("subject", "out_of_marks", "total_marks") }))
        },
        "POST note/get" to { b, _ ->
            val c = b.optString("classId")
            ok("data" to bySubject(c, list("notes").filter { it.optString("classId") == c }) { it.pick("title", "description", "media") })
        },
        "POST notice/getnotice" to { b, _ ->
            ok("data" to arr(list("notices").filter { n -> listOf("classId", "studentId").all { k -> n.optString(k).let { it.isEmpty() || it == b.optString(k) } } }
                .sortedBy { time(it, "createDate") }.map { it.pick("noticeMessage", "noticeFile", "createDate") }))
        },
        "POST task/getall" to { b, _ ->
            val c = b.optString("classId")
            ok("data" to bySubject(c, list("tasks").filter { it.optString("classId") == c }.sortedBy { time(it, "createDate") }) {
                it.pick("title", "description", "media", "date_time", "createDate")
            })
        },
        "POST leave/apply" to { b, _ ->
            val leaves = data.arrayOf("leaves")
            leaves.put(obj("leaveId" to "L${leaves.length() + 1}").apply {
                listOf("studentId", "classId", "fromDate", "toDate", "reason").forEach { put(it, b.opt(it)) }
                put("status", "pending").put("appliedOn", now())
            })
            ok()
        },
        "GET images/*" to { _, _ -> Raw("image/png", PNG) },
        "GET files/*" to { _, name ->
            Raw(if (name.endsWith(".pdf")) "application/pdf" else "application/octet-stream", "%PDF-1.4\n%%EOF\n".toByteArray())
        },
        "GET media/*" to { _, _ -> Raw("video/mp4", ByteArray(32)) }
    )
}

fun main(args: Array<String>) {
    println(SchoolServer().start(args.getOrNull(0)?.toInt() ?: 0))
}
