/*
 * Holds one lazily built, process-wide instance of each data source and repository for the rest of
 * the app. initialize must run first: it stores the context that applicationContext and
 * appPreferences need, and sets where the sign-in session is kept. Those two throw
 * IllegalStateException until then. The auth, RPC and wallet sources are each passed to one
 * repository, and the remaining repositories are created with no arguments.
 */
package com.valmevex.numberone.di

import android.content.Context
import com.valmevex.numberone.data.local.AppPreferences
import com.valmevex.numberone.data.remote.SupabaseAuthDataSource
import com.valmevex.numberone.data.remote.SupabaseClientProvider
import com.valmevex.numberone.data.remote.SupabaseRpcDataSource
import com.valmevex.numberone.data.remote.SupabaseWalletDataSource
import com.valmevex.numberone.data.remote.WalletDataSource
import com.valmevex.numberone.data.repository.AdminRepositoryImpl
import com.valmevex.numberone.data.repository.EngagementRepository
import com.valmevex.numberone.data.repository.PurchaseRepositoryImpl
import com.valmevex.numberone.data.repository.SubscriptionRepositoryImpl
import com.valmevex.numberone.data.repository.UserRepositoryImpl
import com.valmevex.numberone.data.repository.VirtualNumberRepositoryImpl
import com.valmevex.numberone.data.repository.WalletRepositoryImpl
import com.valmevex.numberone.domain.repository.AdminRepository
import com.valmevex.numberone.domain.repository.PurchaseRepository
import com.valmevex.numberone.domain.repository.SubscriptionRepository
import com.valmevex.numberone.domain.repository.UserRepository
import com.valmevex.numberone.domain.repository.VirtualNumberRepository
import com.valmevex.numberone.domain.repository.WalletRepository
import java.io.File

object AppContainer {
    private var appContext: Context? = null

    fun initialize(context: Context) {
        // Keeps the application context rather than the one passed in, so the singleton never
        // holds an Activity. A second call replaces it, but an already built appPreferences keeps
        // its old context.
        appContext = context.applicationContext
        // The sign-in session is kept in the app's own files, so a restarted app restores it.
        SupabaseClientProvider.sessionFile = File(context.applicationContext.filesDir, "supabase_session.json")
    }

    /**
     * Throws instead of returning null, so a missing initialize shows up at first use.
     */
    private fun context(): Context =
        appContext ?: throw IllegalStateException("Application not initialized")

    fun applicationContext(): Context = context()
    /**
     * If this is read before initialize, the throw is not cached, and a later read after
     * initialize succeeds.
     */
    val appPreferences: AppPreferences by lazy { AppPreferences(context()) }

    /**
     * Each source is built once and shared, so repositories reading the same source see one
     * instance.
     */
    private val authSource: SupabaseAuthDataSource by lazy { SupabaseAuthDataSource() }
    private val rpcSource: SupabaseRpcDataSource by lazy { SupabaseRpcDataSource() }
    private val walletSource: WalletDataSource by lazy { SupabaseWalletDataSource() }

    val userRepository: UserRepository by lazy {
        UserRepositoryImpl(authSource)
    }

    val subscriptionRepository: SubscriptionRepository by lazy {
        SubscriptionRepositoryImpl(rpcSource)
    }

    val purchaseRepository: PurchaseRepository by lazy {
        PurchaseRepositoryImpl()
    }

    val walletRepository: WalletRepository by lazy {
        WalletRepositoryImpl(walletSource)
    }

    val virtualNumberRepository: VirtualNumberRepository by lazy {
        VirtualNumberRepositoryImpl()
    }

    val adminRepository: AdminRepository by lazy {
        AdminRepositoryImpl()
    }

    val engagementRepository: EngagementRepository by lazy {
        EngagementRepository()
    }
}
