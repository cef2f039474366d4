/*
 * Two Robolectric tests of the certificate binder classes. The first wraps a hand-written
 * CertDataStub in CertDataProxy and checks that getVersion and getCertData pass the stub's values
 * through, the wrapper by identity. The second checks that asInterface, given the stub itself,
 * returns that same object.
 */
package app.certs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gms.dynamic.IObjectWrapper;

@RunWith(RobolectricTestRunner.class)
public class CertDataProxyTest {

    @Test
    public void proxyGetsTheStubsAnswers() throws Exception {
        // An empty Stub subclass gives a distinct object whose identity assertSame can check.
        IObjectWrapper wrapper = new IObjectWrapper.Stub() {
        };
        CertDataStub stub = new CertDataStub() {
            @Override
            public IObjectWrapper getCertData() {
                return wrapper;
            }

            @Override
            public int getVersion() {
                return 12451000;
            }
        };
        CertData proxy = new CertDataProxy(stub);

        assertEquals(12451000, proxy.getVersion());
        assertSame(wrapper, proxy.getCertData());
    }

    @Test
    public void certificatesStubIsFoundInItsOwnProcess() {
        GoogleCertificatesStub stub = new GoogleCertificatesStub() {
            @Override
            public boolean isCertificateValid() {
                return true;
            }

            @Override
            public com.google.android.gms.common.CertificateLookupResponse queryCertificate(com.google.android.gms.common.CertificateLookupRequest request) {
                return null;
            }

            @Override
            public boolean verifyCertificate(com.google.android.gms.common.CertificateQuery query, IObjectWrapper wrapper) {
                return false;
            }
        };
        assertSame(stub, GoogleCertificatesStub.asInterface(stub));
    }
}
