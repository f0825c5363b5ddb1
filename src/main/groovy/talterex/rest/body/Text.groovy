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
		// withWriter closes the stream once the text has been written.
		connection.outputStream.withWriter { writer ->
			writer << text
		}
	}
}
