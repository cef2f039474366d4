package endpoint

/**
 * A gateway address; [withParam] puts a value in its "{param}" place.
 */
class Endpoint(private val url: String) {
    fun url(): String = url

    /**
     * A null param becomes the text "null"; a url without "{param}" is returned unchanged.
     */
    fun withParam(param: String?): String = url.replace("{param}", param.toString())
}
