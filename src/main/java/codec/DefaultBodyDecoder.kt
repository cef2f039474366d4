package codec

import app.payment.BodyDecoder

/**
 * The gateway answers in plain JSON, so the body is passed on as it is.
 */
class DefaultBodyDecoder : BodyDecoder {
    /**
     * The body is returned unchanged, empty input included.
     */
    override fun decode(body: String): String = body
}
