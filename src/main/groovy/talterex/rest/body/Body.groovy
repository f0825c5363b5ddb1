/*
 * Defines the contract for request bodies that serialize themselves onto a URL connection.
 */
package talterex.rest.body

interface Body {
	void write(final URLConnection connection)
}
