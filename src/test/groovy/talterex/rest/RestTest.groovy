/*
 * Calls each Rest verb and body against the stand-in EchoServer, as a caller of the library does,
 * and checks what the server received through the echoed Response.
 */
package talterex.rest

import spock.lang.Shared
import spock.lang.Specification
import spock.lang.TempDir
import stubs.EchoServer

class RestTest extends Specification {

	@Shared EchoServer server = new EchoServer().start()
	@Shared String url = "http://127.0.0.1:${server.port}"
	/**
	 * Not shared, so each feature gets its own fresh directory.
	 */
	@TempDir File dir

	def cleanupSpec() {
		server.stop()
	}

	def 'get returns the reply as a Response'() {
		when:
		def response = Rest.get("$url/items?page=1")

		then:
		response.status == 200
		response.message == 'OK'
		// The JDK server normalises header names to an initial capital only, hence Content-length;
		// its value arrives as a one-element list.
		response.headers['Content-length'] == [response.content.length() as String]
		response.content.startsWith('GET /items?page=1\n')
		response.toString().startsWith('talterex.rest.Response(headers:')
		response.toString().contains('status:200, message:OK, content:GET /items?page=1')
	}

	def 'each verb reaches the server with its own method'() {
		// A HEAD reply has no body, so only that verb expects empty content; the others must echo
		// their upper-case method and path first.
		expect:
		Rest."$verb"("$url/items").with { status == 200 && (verb == 'head' ? content == '' : content.startsWith("${verb.toUpperCase()} /items\n")) }

		where:
		verb << ['post', 'put', 'delete', 'options', 'head']
	}

	def 'useCaches false sends no-cache headers'() {
		expect:
		Rest.get("$url/items") { useCaches false }.content.contains('Cache-control: no-cache\n')
	}

	def 'a form sends its pairs joined by & with the form content type'() {
		when:
		def content = Rest.post("$url/form") { form { text 'name', 'Ann'; text 'age', '7' } }.content

		then:
		content.contains('Content-type: application/x-www-form-urlencoded\n')
		// The body follows the first blank line; comparing sets checks the pairs regardless of
		// order.
		content.split('\n\n', 2)[1].split('&') as Set == ['name=Ann', 'age=7'] as Set
	}

	def 'a text body is sent unchanged'() {
		expect:
		Rest.put("$url/text") { text { text 'some text\nover two lines' } }.content.endsWith('\n\nsome text\nover two lines')
	}

	def 'a multipart body sends its text and file parts between the boundary'() {
		given:
		def file = new File(dir, 'data.bin')
		// Bytes 0 and 255 make the file part non-text.
		file.bytes = [0, 1, 2, 255] as byte[]

		when:
		def content = Rest.post("$url/upload") { multipart { part 'note', 'hello'; part 'file', file } }.content
		// The boundary is read back from the echoed header, so the checks hold whatever boundary
		// the library picks.
		def boundary = (content =~ /Content-type: multipart\/form-data; charset=utf-8; boundary=(.+)\n/)[0][1]
		// A limit of 2 keeps any later blank lines inside the body.
		def body = content.split('\n\n', 2)[1]

		then:
		body.startsWith("--$boundary\r\nContent-Disposition: form-data; name=\"note\"\r\nContent-Type: text/plain\r\n\r\nhello\r\n--$boundary\r\n")
		body.contains('Content-Disposition: form-data; name="file"; filename="data.bin"\r\n')
		// The file part must end with its raw bytes, then the closing boundary with its trailing
		// dashes.
		body.endsWith("\r\n\r\n${new String(file.bytes)}\r\n--$boundary--\r\n")
	}

	def 'header values reach the server as one header'() {
		expect:
		Rest.get("$url/items") { header 'Accept', 'text/plain', 'application/json' }.content.contains('Accept: text/plain, application/json\n')
	}

	/**
	 * The echo shows the method actually sent was POST, with PATCH carried in the override header.
	 */
	def 'patch goes out as POST with the method override header'() {
		expect:
		Rest.patch("$url/items").content.with { startsWith('POST /items\n') && contains('X-http-method-override: PATCH\n') }
	}

	/**
	 * A 404 still yields a Response with status and echoed body instead of failing the call.
	 */
	def 'a status of 400 or more comes back as a Response with the reply body'() {
		expect:
		Rest.get("$url/status/404").with { status == 404 && content.startsWith('GET /status/404\n') }
	}

	def 'form names and values are URL-encoded in UTF-8'() {
		when:
		def body = Rest.post("$url/form") { form { text 'name', 'Ann Lee & Co'; text 'city', 'Zürich' } }.content.split('\n\n', 2)[1]

		then:
		body.split('&') as Set == ['name=Ann+Lee+%26+Co', 'city=Z%C3%BCrich'] as Set
		// Decoding each pair confirms the round trip: spaces became +, & became %26 and ü its two
		// UTF-8 bytes.
		body.split('&').collectEntries { it.split('=').collect { URLDecoder.decode(it, 'UTF-8') } } == [name: 'Ann Lee & Co', city: 'Zürich']
	}

	def 'a text body goes out with its content type'() {
		// The contentType set inside the text block must arrive as Content-type, with the body
		// unchanged.
		expect:
		Rest.put("$url/text") { text { text '{"a":1}'; contentType = 'application/json' } }.content.with { contains('Content-type: application/json\n') && endsWith('\n\n{"a":1}') }
	}
}
