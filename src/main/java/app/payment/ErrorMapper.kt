/*
 * Lets a client replace errors or responses; the defaults pass both through unchanged.
 */
package app.payment

import okhttp3.Response

interface ErrorMapper {
  fun mapError(throwable: Throwable): Throwable? = throwable
  fun mapResponse(response: Response): Response? = response
}
