/*
 * A stand-in for the web services this client calls, as none is reachable here: an HTTP server on
 * 127.0.0.1 and a free port, started and stopped by its caller. Every reply echoes the method with
 * the path and query, each request header, then the request body as received. Its status is 200,
 * or NNN for a path /status/NNN; a HEAD reply has no body.
 */
package stubs

import com.sun.net.httpserver.HttpServer

class EchoServer {

	private HttpServer server = HttpServer.create(new InetSocketAddress('127.0.0.1', 0), 0)

	EchoServer start() {
		server.createContext('/') { exchange ->
			def echo = new ByteArrayOutputStream()
			echo << "${exchange.requestMethod} ${exchange.requestURI}\n"
			exchange.requestHeaders.each { name, values ->
				values.each { echo << "$name: $it\n" }
			}
			echo << '\n'
			echo << exchange.requestBody.bytes
			def match = exchange.requestURI.path =~ '^/status/(\\d{3})$'
			exchange.sendResponseHeaders(match ? match[0][1] as int : 200, exchange.requestMethod == 'HEAD' ? -1 : echo.size())
			exchange.responseBody.withStream { it << echo.toByteArray() }
		}
		server.start()
		this
	}

	int getPort() {
		server.address.port
	}

	void stop() {
		server.stop(0)
	}
}
