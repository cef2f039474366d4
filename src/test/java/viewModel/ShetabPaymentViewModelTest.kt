/*
 * Checks that an authority from PurchaseViewModel, passed to ShetabPaymentViewModel.pay, opens a
 * card session with that same authority and a 32-character token. Its endpoint, kept to this app's
 * package, must resolve to the card form activity.
 */
package viewModel

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import com.brineno.app.charge.activity.Steps
import com.zalrodor.provider.core.ZalroDorCoreProvider
import com.zalrodor.provider.mpg.MobilePaymentGatewayActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShetabPaymentViewModelTest {

    /**
     * observeForever keeps the latest value, and Steps.await polls until it is not null; the
     * observer is never removed.
     */
    private fun <T> LiveData<T>.await(): T {
        var value: T? = null
        observeForever { value = it }
        return Steps.await<T> { value }
    }

    @Test
    fun payOpensACardSessionForThisApp() {
        // Android makes the manifest's providers at the app's start; Robolectric makes none
        Robolectric.setupContentProvider(ZalroDorCoreProvider::class.java)
        // The LiveData gives a Result, so getOrThrow makes a failed fetch fail the test.
        val authority = PurchaseViewModel()
            .fetchAuthority("premium-month", "", "09121234567", "sara@mail.example", "", null)
            .await().getOrThrow()

        // the gateway opens the session only for the app the fingerprint names
        val session = ShetabPaymentViewModel().pay(authority).await().getOrThrow()
        assertEquals(authority, session.authority)
        assertEquals(32, session.params?.token?.length)
        val app = RuntimeEnvironment.getApplication()
        // setPackage keeps resolution to this app, so only its own manifest entry can match the
        // endpoint.
        val card = Intent(Intent.ACTION_VIEW, Uri.parse(session.endpoint)).setPackage(app.packageName)
        assertEquals(MobilePaymentGatewayActivity::class.java.name, app.packageManager.resolveActivity(card, 0)?.activityInfo?.name)
    }
}
