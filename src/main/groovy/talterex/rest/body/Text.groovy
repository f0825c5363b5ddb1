/*
 * Holds a single string and writes it unchanged to the connection's output stream.
 */
package talterex.rest.body

class Text implements Body {

	private String text
	private String contentType

	void text(final text) {
		this.text = text
	}

	@Override
	void write(final URLConnection connection) {
		// A set content type goes out as Content-Type; withWriter closes the stream once the text has been written.
		if (contentType) {
			connection.setRequestProperty('Content-Type', contentType)
		}
		connection.outputStream.withWriter { writer ->
			writer << text
		}
	}
}
