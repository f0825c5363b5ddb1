/*
 * Builds a multipart/form-data request body from text fields and files, keyed by part name. The
 * text parts are written first, then the files, then the closing boundary. Headers go through a
 * print writer, while file bytes go straight to the underlying output stream. That is why the
 * writer is flushed before each file.
 */
package talterex.rest.body

class Multipart implements Body {

	public static final String LINE = "\r\n"

	private String boundary
	private Map<String, String> params = new HashMap<>()
	private Map<String, File> files    = new HashMap<>()

	Multipart() {
		// nanoTime makes the boundary differ between instances.
		boundary = "--CursivaRest${System.nanoTime()}"
	}

	void part(final String name, final File file) {
		// Reusing a name replaces the earlier file for that part.
		files.put(name, file)
	}

	void part(final String name, final String text) {
		params.put(name, text)
	}

	@Override
	void write(final URLConnection connection) {
		// Setting the header must happen before outputStream is obtained, because that call
		// connects and request properties can no longer be set afterwards.
		connection.setRequestProperty("Content-Type", "multipart/form-data; charset=utf-8; boundary=${boundary}")
		def outputStream = connection.outputStream

		def printWriter = outputStream.newPrintWriter()
		params.each { paramName, paramValue ->
			printWriter << '--'
			printWriter << boundary
			printWriter << LINE
			printWriter << "Content-Disposition: form-data; name=\"$paramName\""
			printWriter << LINE
			printWriter << 'Content-Type: text/plain'
			printWriter << LINE + LINE
			printWriter << paramValue
			printWriter << LINE
		}
		// This flush pushes the text parts out before the file parts begin.
		printWriter.flush()

		files.each { paramName, file ->
			printWriter << '--'
			printWriter << boundary
			printWriter << LINE
			printWriter << "Content-Disposition: form-data; name=\"$paramName\"; filename=\"$file.name\""
			printWriter << LINE
			printWriter << "Content-Type: ${URLConnection.guessContentTypeFromName(file.name) ?: 'application/octet-stream'}"
			printWriter << LINE
			printWriter << 'Content-Transfer-Encoding: binary'
			printWriter << LINE + LINE
			// Flushes the buffered part headers so they reach the stream ahead of the file bytes.
			printWriter.flush()

			// raw file bytes go straight to the stream, bypassing the writer
			file.withInputStream { stream ->
				outputStream << stream
			}

			outputStream.flush()
			printWriter << LINE
		}

		// The boundary followed by '--' marks the end of the multipart body.
		printWriter << '--' + boundary + '--' + LINE
		printWriter.flush()
		printWriter.close()
	}
}
