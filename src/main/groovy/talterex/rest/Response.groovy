/*
 * Holds one HTTP reply as filled by Request.finish; toString lists each field by name.
 */
package talterex.rest

import groovy.transform.ToString

@ToString(includeNames = true)
class Response {
    Map<String, List<String>> headers
    Integer status
    String message
    String content
}
