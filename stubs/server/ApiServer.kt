// Stand-in for the app's API server (http://api.example/cricketapp/public/api/...), which can't be had
// here. It answers each GET by the last part of its path: from the answers it is given, by default those
// in api.json beside it, else with a PNG file of that name from this folder, else 404. It answers
// whatever host a request names, so start() points the JVM's proxy settings at it and the app's URLs
// stay as they are. It is compiled with the tests only, out of the app's source root.
package apiserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.json.JSONObject

object ApiServer {
    private val dir = File("stubs/server")

    fun start(answers: Map<String, String> = load()): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val name = exchange.requestURI.path.substringAfterLast('/')
            val file = File(dir, name)
            val body = answers[name]?.toByteArray() ?: if (name.endsWith(".png") && file.isFile) file.readBytes() else null
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { it.write(body ?: ByteArray(0)) }
        }
        server.start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.address.port.toString())
        return server
    }

    private fun load(): Map<String, String> {
        val data = JSONObject(File(dir, "api.json").readText())
        return data.keys().asSequence().associateWith { data.get(it).toString() }
    }
}
