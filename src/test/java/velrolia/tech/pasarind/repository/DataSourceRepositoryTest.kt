/*
 * Runs FaqRepository against a MockWebServer bound to the host and port in
 * BuildConfig.API_BASE_URL, so the app's own client code reaches it unchanged. Each test enqueues
 * a canned envelope, calls getFaq(), drives the main looper with settled() until the LiveData
 * leaves LOADING, then checks the Resource and the request the server recorded. Because @Before
 * starts the server and @After shuts it down, each test gets its own server and queue.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import velrolia.tech.pasarind.BuildConfig
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.util.UserFunction
import java.net.InetAddress

/** A repository call goes through DataSource (Retrofit, the LiveData adapter, the envelope) to a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class DataSourceRepositoryTest {

    private val server = MockWebServer()

    @Before
    fun startServer() {
        val url = BuildConfig.API_BASE_URL.toHttpUrl()
        // Binds to the exact address the app is built for. If that port is already taken, start
        // throws and the test fails before any call.
        server.start(InetAddress.getByName(url.host), url.port)
    }

    @After
    fun stopServer() {
        server.shutdown()
    }

    private fun <T> LiveData<Resource<T>>.settled(): Resource<T> {
        // An empty observer keeps the LiveData active so its work starts and its value updates; it
        // is never removed.
        observeForever { }
        val deadline = System.currentTimeMillis() + 10_000
        // Waits only while the value reads LOADING, for at most 10 s. idle() runs the main-thread
        // work that is due, and the sleep gives the network thread time to answer.
        while (value?.status == Resource.Status.LOADING && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // After the deadline this returns whatever value is there, so a call that never settles
        // shows up as a failed status assertion.
        return value!!
    }

    @Test
    fun successCarriesTheEnvelopeDataAndTheSessionKey() {
        // This token should come back as the "Bearer session-key" header checked below.
        UserFunction.instance.accessToken = "session-key"
        server.enqueue(MockResponse().setBody(
            """{"status":"SUCCESS","code":"00","message":"ok","data":[{"id":"1","question":"Apa itu?","answer":[{"id":"1","answer":"Kasir."}]}]}"""))

        val result = FaqRepository(ApplicationProvider.getApplicationContext<Application>()).getFaq().settled()

        // Passing result.message as the assertion message shows the envelope's text when the
        // status is not SUCCESS.
        assertEquals(result.message, Resource.Status.SUCCESS, result.status)
        assertEquals(1, result.data!!.size)
        val request = server.takeRequest()
        assertEquals("/api/account/faq", request.path)
        assertEquals("Bearer session-key", request.getHeader("Authorization"))
    }

    @Test
    fun errorAnswerGivesTheServersCodeAndMessage() {
        // A 401 whose body is a full envelope: the Resource carries the body's code "91" and
        // message, not only the HTTP failure.
        server.enqueue(MockResponse().setResponseCode(401).setBody(
            """{"status":"ERROR","code":"91","message":"Sesi habis","data":null}"""))
        val refused = FaqRepository(ApplicationProvider.getApplicationContext<Application>()).getFaq().settled()
        assertEquals(Resource.Status.ERROR, refused.status)
        assertEquals("91", refused.code)
        assertEquals("Sesi habis", refused.message)

        // The second case is HTTP 200 with status ERROR in the envelope. It still gives ERROR with
        // code "05", and it uses a fresh repository.
        server.enqueue(MockResponse().setBody("""{"status":"ERROR","code":"05","message":"Ditolak","data":null}"""))
        val failed = FaqRepository(ApplicationProvider.getApplicationContext<Application>()).getFaq().settled()
        assertEquals(Resource.Status.ERROR, failed.status)
        assertEquals("05", failed.code)
    }
}
