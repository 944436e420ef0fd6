package bz.zaa.weather

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import org.solovyev.android.checkout.Billing

/**
 * Application base of the whole app: holds the instance, its context under the names the
 * callers use, and the Checkout billing (no store is found here, so purchases read unpaid).
 */
open class WeatherApp : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun context(): Context = this

    /** WorkManager starts on its first use with this configuration (no library provider runs here). */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    fun getContext(): Context = this

    /** The application context handed to WidgetPrefs and AppHelpers. */
    class AppComponents(private val app: Context) {
        fun getContext(): Context = app

        fun appContext(): Context = app
    }

    /** The billing object under the name ThemeActivity and WidgetsActivity use. */
    class CheckoutHolder(val checkout: Billing)

    companion object {
        @JvmStatic
        lateinit var instance: WeatherApp

        @get:JvmName("context")
        val context: Context
            get() = instance

        fun getContext(): Context = instance

        @JvmStatic
        fun getAppContext(): Context = instance

        @JvmStatic
        fun appContext(): Context = instance

        val components: AppComponents by lazy { AppComponents(instance) }

        /**
         * Checkout billing with the app's public key. Checkout refuses an empty key, and this code
         * holds none, so it gets a marker that verifies no purchase.
         */
        @get:JvmName("billing")
        val billing: Billing by lazy {
            Billing(instance, object : Billing.DefaultConfiguration() {
                override fun getPublicKey(): String = instance.publicKey().ifEmpty { "none" }
            })
        }

        @JvmStatic
        fun getBilling(): Billing = billing

        val checkoutHolder: CheckoutHolder by lazy { CheckoutHolder(billing) }
    }

    /** The billing public key; none is held in this code. */
    open fun publicKey(): String = ""
}
