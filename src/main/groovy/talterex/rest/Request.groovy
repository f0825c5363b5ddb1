/*
 * Wraps one URLConnection per HTTP call. The constructor opens it and sets the method, the header
 * and body methods configure it, and finish sends it and collects the reply into a Response. A
 * body must be written before finish, which reads the reply.
 */
package talterex.rest

import talterex.rest.body.Body
import talterex.rest.body.Form
import talterex.rest.body.Multipart
import talterex.rest.body.Text

class Request {
	private URLConnection connection
	
	Request(String url, String method) {
		this.connection = url.toURL().openConnection()
		// HttpURLConnection refuses PATCH, so it goes out as POST with the method override header.
		this.connection.requestMethod = method == 'PATCH' ? 'POST' : method
		if (method == 'PATCH') {
			this.connection.setRequestProperty('X-HTTP-Method-Override', method)
		}
		this.connection.doInput = true
		this.connection.doOutput = true
	}
	
	void header(String name, String... value) {
		this.connection.setRequestProperty(name, value.join(', '))
	}
	
	void useCaches(Boolean useCaches) {
		this.connection.useCaches = useCaches
	}
	
	void multipart(Closure closure) {
		this.body(new Multipart(), closure)
	}

	void text(Closure closure) {
		this.body(new Text(), closure)
	}

	void form(Closure closure) {
		this.body(new Form(), closure)
	}

	protected void body(Body body, Closure closure) {
		// Names in the closure resolve only against the body object, never the caller's scope.
		closure.resolveStrategy = Closure.DELEGATE_ONLY
		closure.delegate = body
		closure.call()
		body.write(this.connection)
	}
	
	protected Response finish() {
		try {
			this.connection.connect()
			return new Response().with {
				headers = connection.headerFields
				message = connection.responseMessage
				// The whole reply text is read here, before disconnect releases the connection; a status
				// of 400 or more has its body in the error stream, which is null when there is none.
				content = (connection.responseCode >= 400 ? connection.errorStream : connection.inputStream)?.text
				status  = connection.responseCode
				// with returns the closure's result, so hand back the filled response
				it
			}
		} finally {
			// disconnect runs even when reading the reply throws, so the connection is never left open
			this.connection.disconnect()
		}
	}
}
