/*
 * Calls the library once for each job against the stand-in EchoServer and prints each Response.
 */
import stubs.EchoServer
import talterex.rest.Rest

// Starts an EchoServer on a free local port and sends it one request for each Rest verb and body
// builder, printing every Response, whose content echoes what the server received. The temporary
// file feeds the multipart upload and is deleted before the server stops.
def server = new EchoServer().start()
def url = "http://127.0.0.1:${server.port}"
def file = File.createTempFile('example', '.txt')
file.text = 'file contents'

println Rest.get("$url/items?page=1")
// Each verb name is interpolated into a dynamic call, so Rest.post, Rest.put and the rest all hit
// the same path.
['post', 'put', 'delete', 'options', 'head'].each { println Rest."$it"("$url/items") }
println Rest.get("$url/items") { useCaches false }
println Rest.post("$url/form") { form { text 'name', 'Ann'; text 'age', '7' } }
println Rest.put("$url/text") { text { text 'plain text' } }
println Rest.post("$url/upload") { multipart { part 'note', 'hello'; part 'file', file } }
println Rest.get("$url/items") { header 'Accept', 'text/plain', 'application/json' }
println Rest.patch("$url/items")
println Rest.get("$url/status/404")
println Rest.post("$url/form") { form { text 'name', 'Ann Lee & Co'; text 'city', 'Zürich' } }
println Rest.put("$url/text") { text { text '{"a":1}'; contentType = 'application/json' } }

file.delete()
server.stop()
