/*
 * Collects name/value pairs and writes them to the connection's output as one '&'-joined string.
 */
package talterex.rest.body

class Form implements Body {

	private Map<String, String> params = new HashMap<>()

	void text(final name, final value) {
		params.put(name, value)
	}

	@Override
	void write(final URLConnection connection) {
		// Each pair goes out as name=value, both URL-encoded in UTF-8; withWriter closes the stream after writing.
		connection.outputStream.withWriter { writer ->
			writer << params.collect { URLEncoder.encode("$it.key", 'UTF-8') + '=' + URLEncoder.encode("$it.value", 'UTF-8') }.join('&')
		}
	}
}
