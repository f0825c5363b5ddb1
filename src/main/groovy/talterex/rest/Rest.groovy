/*
 * Static entry points, one per HTTP verb, that all go through call, which builds a Request, lets
 * the optional closure configure it, and returns the Response from finish.
 */
package talterex.rest

class Rest {

	static def get(String url, Closure closure = null) {
		call(url, 'GET', closure)
	}

	static def post(String url, Closure closure = null) {
		call(url, 'POST', closure)
	}

	static def put(String url, Closure closure = null) {
		call(url, 'PUT', closure)
	}

	static def head(String url, Closure closure = null) {
		call(url, 'HEAD', closure)
	}

	static def options(String url, Closure closure = null) {
		call(url, 'OPTIONS', closure)
	}

	static def patch(String url, Closure closure = null) {
		call(url, 'PATCH', closure)
	}

	static def delete(String url, Closure closure = null) {
		call(url, 'DELETE', closure)
	}

	static def call(String url, String method, Closure closure = null) {
		Request request = new Request(url, method)
		// Without a closure the request is sent as opened; with one, calls such as header or form
		// inside it act on the request alone.
		if (closure) {
			closure.resolveStrategy = Closure.DELEGATE_ONLY
			closure.delegate = request
			closure.call()
		}
		request.finish()
	}
}
