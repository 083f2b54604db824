// Stand-in for the app's three web APIs (its own backend, the brain-teaser/fortune API and the
// ringtone API): one local HTTP server, routed by path, answering from api-data.json beside it.
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.Collections

class ApiStubServer private constructor(private val server: HttpServer) {

    val baseUrl = "http://127.0.0.1:${server.address.port}/"

    /** Bodies of the feedback posts received, oldest first. */
    val feedbacks: MutableList<String> = Collections.synchronizedList(ArrayList())

    private val data: JsonObject = javaClass.getResourceAsStream("/stubserver/api-data.json")!!
        .reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
    private val items: List<JsonObject> = data["items"].asJsonObject.entrySet().flatMap { objs(it.value.asJsonArray) }
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trimStart('/')
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val form = ex.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true
            val p = params(ex.requestURI.rawQuery) + (if (form) params(body) else emptyMap())
            val base = "http://${ex.requestHeaders.getFirst("Host") ?: server.address.let { "127.0.0.1:${it.port}" }}/"
            when {
                path.startsWith("audio/") && items.any { "audio/${it.s("id")}.aac" == path } -> file(ex, "audio/aac", AUDIO)
                path.startsWith("files/") && path.endsWith(".apk") -> file(ex, "application/vnd.android.package-archive", APK)
                else -> answer(path, p, body, base)?.let { send(ex, "application/json;charset=utf-8", gson.toJson(it).toByteArray()) }
                    ?: send(ex, "text/plain", "not found".toByteArray(), 404)
            }
        } catch (e: Exception) {
            send(ex, "text/plain", e.toString().toByteArray(), 500)
        }
    }

    private fun answer(path: String, p: Map<String, String>, body: String, base: String): Any? = when (path) {
        "ntyyap/agmbrv/configInfo/list.json" -> config(JsonParser.parseString(body).asJsonObject["configKey"]?.asString, base)
        "ntyyap/agmbrv/feedback/add.json" -> backend("提交成功").also { feedbacks.add(body) }
        "jzw/search" -> jisu(p) {
            val num = p["pagenum"]?.toIntOrNull() ?: 1
            val size = p["pagesize"]?.toIntOrNull() ?: 10
            val all = objs(data["teasers"].asJsonArray)
            mapOf("total" to all.size, "pagenum" to "$num", "pagesize" to "$size", "list" to page(all, num - 1, size))
        }
        "astro/fortune" -> jisu(p) { fortune(p["astroid"]?.toIntOrNull()) }
        "p/q_col_sub" -> ring(p) {
            val cols = data["columns"].asJsonObject[p["id"] ?: ""]?.let { objs(it.asJsonArray) }
            mapOf("data" to cols?.let { mapOf("cols" to page(it, px(p), ps(p))) })
        }
        "p/q_colres" -> ring(p) { list(data["items"].asJsonObject[p["id"] ?: ""]?.let { objs(it.asJsonArray) }, p, base) }
        "p/search" -> ring(p) {
            val w = p["w"].orEmpty()
            list(items.filter { w.isNotEmpty() && (it.s("title").contains(w) || it.s("singer").contains(w)) }, p, base)
        }
        "p/q_skw" -> ring(p) { mapOf("data" to data["hotwords"]) }
        else -> null
    }

    private fun backend(d: Any?) = mapOf("code" to 200, "message" to "success", "data" to d)

    private fun config(key: String?, base: String): Any {
        val c = data["configs"].asJsonObject[key ?: ""]?.asJsonObject
            ?: return mapOf("code" to 500, "message" to "配置不存在", "data" to null)
        return backend(mapOf("status" to c["status"].asInt, "configValue" to c["configValue"].toString().replace("{base}", base)))
    }

    private fun jisu(p: Map<String, String>, result: () -> Any?): Any {
        if (p["appkey"].isNullOrEmpty()) return mapOf("status" to 101, "msg" to "APPKEY为空或不存在", "result" to "")
        val r = result() ?: return mapOf("status" to 201, "msg" to "参数错误", "result" to "")
        return mapOf("status" to 0, "msg" to "ok", "result" to r)
    }

    private fun ring(p: Map<String, String>, answer: () -> Map<String, Any?>): Any =
        if (p["a"].isNullOrEmpty()) mapOf("retcode" to "100001", "retdesc" to "缺少参数a", "desc" to "缺少参数a", "data" to null)
        else mapOf("retcode" to "0000", "retdesc" to "成功", "desc" to "成功") + answer()

    /** One page of ring items; data is null when nothing matches at all. */
    private fun list(all: List<JsonObject>?, p: Map<String, String>, base: String): Map<String, Any?> {
        val px = px(p)
        val more = all != null && (px + 1) * ps(p) < all.size
        return mapOf("data" to all?.takeIf { it.isNotEmpty() }?.let { page(it, px, ps(p)).map { o -> item(o, base) } },
            "total" to (all?.size ?: 0), "px" to "$px", "more" to if (more) "1" else "0")
    }

    private fun item(o: JsonObject, base: String) = mapOf(
        "audiourl" to "${base}audio/${o.s("id")}.aac", "aword" to o.s("aword"), "charge" to "0", "duration" to "1",
        "icon" to "", "id" to o.s("id"), "imgurl" to "", "listencount" to "${o.s("id").takeLast(3).toInt() * 37}",
        "mp3sz" to "${AUDIO.size}", "singer" to o.s("singer"), "tfns" to "", "title" to o.s("title")
    )

    private fun fortune(id: Int?): Any? {
        if (id == null || id !in 1..12) return null
        val sign = data["signs"].asJsonArray[id - 1].asJsonObject
        val name = sign.s("name")
        fun text(key: String, period: Int) = data["texts"].asJsonObject[key].asJsonArray
            .let { "$name${LABELS[period]}：" + it[(id + period) % it.size()].asString }
        fun day(key: String, period: Int, date: LocalDate) = sign[key].asJsonArray.map { it.asInt }.let { r ->
            mapOf("date" to "$date", "summary" to r[0], "love" to r[1], "money" to r[2], "career" to r[3], "health" to r[4],
                "star" to sign.s("star"), "color" to sign.s("color"), "number" to sign.s("number"), "presummary" to text("presummary", period))
        }
        fun texts(period: Int, date: String, vararg keys: String) = mapOf("date" to date) + keys.associateWith { text(it, period) }
        val today = LocalDate.now()
        return mapOf("astroid" to "$id", "astroname" to name,
            "today" to day("today", 0, today), "tomorrow" to day("tomorrow", 1, today.plusDays(1)),
            "week" to texts(2, "$today~${today.plusDays(6)}", "job", "love", "money", "career", "health"),
            "month" to texts(3, "$today".take(7), "summary", "job", "love", "money", "career"),
            "year" to texts(4, "${today.year}", "summary", "love", "money", "career"))
    }

    private fun file(ex: HttpExchange, type: String, bytes: ByteArray) {
        // Only the form bytes=N- is read. A closed range bytes=N-M still gets everything from N,
        // unlike HTTP range rules. A suffix range bytes=-N gets the whole file with 200.
        val from = ex.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d+)-").find(it) }?.groupValues?.get(1)?.toInt()
        if (from == null) return send(ex, type, bytes)
        // A start past the end gives 206, an empty body and "bytes N-(N-1)/N", where HTTP answers
        // 416.
        val start = minOf(from, bytes.size)
        ex.responseHeaders.set("Content-Range", "bytes $start-${bytes.size - 1}/${bytes.size}")
        send(ex, type, bytes.copyOfRange(start, bytes.size), 206)
    }

    private fun send(ex: HttpExchange, type: String, bytes: ByteArray, code: Int = 200) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun params(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { it.split('=', limit = 2).let { kv -> dec(kv[0]) to dec(kv.getOrElse(1) { "" }) } }

    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")
    private fun px(p: Map<String, String>) = p["px"]?.toIntOrNull() ?: 0
    private fun ps(p: Map<String, String>) = p["ps"]?.toIntOrNull() ?: 20
    private fun objs(a: JsonArray) = a.map { it.asJsonObject }
    private fun JsonObject.s(key: String) = this[key]?.asString ?: ""
    private fun <T> page(all: List<T>, index: Int, size: Int) = all.drop(maxOf(index, 0) * size).take(size)

    companion object {
        private val LABELS = listOf("今日", "明日", "本周", "本月", "今年")

        /** About one second of silence: AAC-LC ADTS frames, 44.1 kHz mono (the ring code saves it as .aac). */
        private val AUDIO = intArrayOf(0xFF, 0xF1, 0x50, 0x40, 0x01, 0xBF, 0xFC, 0x00, 0xC8, 0x00, 0x80, 0x23, 0x80)
            .let { f -> ByteArray(43 * f.size) { f[it % f.size].toByte() } }

        /** An empty zip archive standing for the update's APK. */
        private val APK = ByteArray(22).also { it[0] = 0x50; it[1] = 0x4B; it[2] = 5; it[3] = 6 }

        /** Starts the server on 127.0.0.1; port 0 takes a free one. */
        fun start(port: Int = 0): ApiStubServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            return ApiStubServer(http).also { s -> http.createContext("/") { s.handle(it) }; http.start() }
        }
    }
}

fun main(args: Array<String>) {
    val server = ApiStubServer.start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    println("API stand-in at ${server.baseUrl} (start the app with -Dapi.host=${server.baseUrl})")
}
