/*
 * Sends GET and POST requests through OkHttp and suspends until a Response arrives. Each public
 * call stores a BaseRequest in the request field and then calls sendRequest, which passes it to
 * execute. execute adds certificate pins and 30-second timeouts, and executeCall enqueues the call
 * and resumes the coroutine. An optional ErrorMapper can replace either outcome.
 */
package app.payment

import android.content.Context
import b7.BaseRequest
import errors.HttpException
import com.zalrodor.provider.core.ZalroDorCoreProvider
import com.zalrodor.provider.core.network.methods.Get
import com.zalrodor.provider.core.network.methods.Post
import kotlinx.coroutines.suspendCancellableCoroutine
import codec.DefaultBodyDecoder
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import app.serialization.BundleUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Config Of Client Request
 * */
class PaymentClient(
    context: Context? = ZalroDorCoreProvider.getWeakContext()?.get(),
    private var request: BaseRequest? = null
) : PaymentApi {
    val decoder: BodyDecoder = DefaultBodyDecoder()
    private val client = OkHttpClient()

    /**
     * Send Get Request To Server
     * */
    override suspend fun asGet(
        url: String,
        headers: HashMap<String, String>?
    ): Response {
        this.request = Get(url).apply {
            setHeaders(headers)
        }
        return sendRequest()
    }

    /**
     * Send Post Request To Server
     * */
    override suspend fun asPost(
        url: String,
        jsonBody: String,
        headers: HashMap<String, String>?
    ): Response {
        this.request = Post(url, jsonBody).apply {
            setHeaders(headers)
        }
        return sendRequest()
    }

    override suspend fun asPost(
        url: String,
        body: Map<String, Any?>,
        headers: HashMap<String, String>?
    ): Response {
        // Serializes the map with BundleUtils and reuses the string overload, so both POST
        // variants share one path.
        val json = BundleUtils.toJson(body)
        return asPost(url, json, headers)
    }

    /**
     * Null by default, so errors and responses pass through unchanged.
     */
    private var errorMapper: ErrorMapper? = null

    fun setErrorMapper(mapper: ErrorMapper) = apply {
        errorMapper = mapper
    }

    private var listener: PaymentListener? = null

    /**
     * Needed because asRaw has already consumed the original body, which OkHttp lets a caller read
     * only once; the content type is kept.
     */
    private fun withBody(response: Response, newBody: String): Response {
        val newResponseBody = ResponseBody.create(response.body()?.contentType(), newBody)
        return response.newBuilder().body(newResponseBody).build()
    }

    /**
     * Bridges OkHttp's callback to a coroutine: onFailure handles network I/O errors, onResponse
     * handles every HTTP status, and each resumes the continuation once.
     */
    internal suspend fun executeCall(call: Call): Response =
        suspendCancellableCoroutine { cont ->
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // A mapper that returns null falls back to the original IOException.
                    val mapped = errorMapper?.mapError(e) ?: e
                    cont.resumeWithException(mapped)
                    listener?.onError(
                        400,
                        e.message
                    )
                }

                override fun onResponse(
                    call: Call,
                    response: Response
                ) {
                    val raw = response.asRaw()
                    val code = response.code()
                    // isSuccessful means a code from 200 to 299; a 404, for example, resumes with
                    // an HttpException that carries the code and the raw body.
                    if (!response.isSuccessful) {
                        listener?.onError(
                            code,
                            raw
                        )
                        val httpEx = HttpException(code, raw)
                        val mapped = errorMapper?.mapError(httpEx) ?: httpEx
                        cont.resumeWithException(mapped)
                        return
                    }
                    // Only successful bodies are decoded; the decoded text replaces the body and
                    // goes to the listener.
                    val processed = decoder.decode(raw)
                    val finalResponse = withBody(response, processed)
                    val mappedResponse = errorMapper?.mapResponse(finalResponse) ?: finalResponse
                    cont.resume(mappedResponse)
                    listener?.onSuccess(
                        200,
                        processed
                    )
                }
            })
        }

    /**
     * Execute request and wait result
     * */
    internal suspend fun execute(method: BaseRequest) =
        client
            .newBuilder()
            .certificatePinner(buildCertificatePinner())
            .connectTimeout(
                30,
                TimeUnit.SECONDS
            )
            .writeTimeout(
                30,
                TimeUnit.SECONDS
            )
            .readTimeout(
                30,
                TimeUnit.SECONDS
            )
            .build()
            .newCall(method.buildRequest())
            .let {
                // newBuilder derives a client from the shared one, so the pins and timeouts apply
                // here without changing client itself.
                executeCall(it)
            }

    /**
     * Send Request To Server
     * */
    internal suspend fun sendRequest(): Response = requireNotNull(this.request) { "Method is Null" }.let {
        // Throws IllegalArgumentException with "Method is Null" if no request was stored before
        // this call.
        execute(it)
    }

    /**
     * Both pins are registered for one wildcard pattern; OkHttp accepts a matching host only if
     * its certificate chain contains either pinned key.
     */
    fun buildCertificatePinner(): CertificatePinner {
        val sitePin1 = "sha256/4a6cPehI7OG6cuDZka5NDZ7FR8a60d3auda+sKfg4Ng="
        val sitePin2 = "sha256/x4QzPSC810K5/cMjb05Qm4k3Bw5zBn4lTdO/nEW/Td4="
        val pattern = "*.gateway.example"
        return CertificatePinner.Builder().add(
            pattern,
            sitePin1
        ).add(
            pattern,
            sitePin2
        ).build()
    }
}
