package app.image

import com.bumptech.glide.request.RequestOptions

/**
 * The Glide options the SDK's logos and icons load with.
 */
object ImageOptions {
    /**
     * centerInside keeps the aspect ratio and only shrinks an image that is larger than its view.
     */
    fun defaultOptions(): RequestOptions = RequestOptions().centerInside()
}
