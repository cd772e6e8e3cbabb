/*
 * Central holder of one repository per backend area. Each property is a lazy delegate, so its
 * HttpClient service and its repository are built on the first read and the same instance is
 * reused afterwards. Kotlin's default lazy mode is synchronized, so concurrent first reads still
 * build only one instance. Java callers reach the properties through generated getters, and two of
 * them carry renamed getters so that explicit get functions can sit beside them.
 */
package app.repository

import app.api.service.BankCardApi
import app.api.service.CaptchaApi
import app.api.service.ConfigApi
import app.api.service.ContactSearchApi
import app.api.service.ContactTagApi
import app.api.service.ContactsApi
import app.api.service.ContactsApplyApi
import app.api.service.GroupApi
import app.api.service.PayPasswordApi
import app.api.service.ReceiptApi
import app.api.service.RedPacketApi
import app.api.service.TransferApi
import app.api.service.UserApi
import app.api.service.WalletApi
import app.database.ContactsDatabase
import app.setting.SettingRepository
import com.dorvolor.api.repository.AppConfigRepository
import com.dorvolor.api.repository.AppSettingRepository
import com.dorvolor.api.repository.BankCardRepository
import com.dorvolor.api.repository.CommonRepository
import com.dorvolor.api.repository.ContactsRepository
import com.dorvolor.api.repository.GroupRepository
import com.dorvolor.api.repository.LimitOfHeMomentsRepository
import com.dorvolor.api.repository.LimitOfMeMomentsRepository
import com.dorvolor.api.repository.PaymentRepository
import com.dorvolor.api.repository.ReceiptRepository
import com.dorvolor.api.repository.RedPacketRepository
import com.dorvolor.api.repository.RelationshipRepository
import com.dorvolor.api.repository.SearchRepository
import com.dorvolor.api.repository.TagsRepository
import com.dorvolor.api.repository.TransferAccountsRepository
import com.dorvolor.api.repository.UserRepository
import net.jalvovia.HttpClient

/**
 * One instance of each repository for the whole app, each made on first use from the services of
 * the current HttpClient (so after the network is set up).
 */
object RepositoryProvider {

    /**
     * Renaming this getter to commonRepository() frees the JVM name getCommonRepository for the
     * explicit function below. Without the rename, the two would clash on the same signature.
     */
    @get:JvmName("commonRepository")
    val commonRepository by lazy { CommonRepository(HttpClient.create(CaptchaApi::class.java)) }

    /**
     * Gives Java callers the conventional getter name and returns the same lazy instance.
     */
    fun getCommonRepository() = commonRepository

    val appConfigRepository by lazy { AppConfigRepository(HttpClient.create(ConfigApi::class.java)) }

    /**
     * UserRepository is built over the WalletApi service.
     */
    val userRepository by lazy { UserRepository(HttpClient.create(WalletApi::class.java)) }

    /**
     * Built over UserApi. getMomentsRepository returns this same instance.
     */
    val settingRepository by lazy { SettingRepository(HttpClient.create(UserApi::class.java)) }

    /**
     * Returns the settingRepository instance typed as AppSettingRepository, so the two names never
     * refer to separate objects.
     */
    fun getMomentsRepository(): AppSettingRepository = settingRepository

    /**
     * This and the next repository each make their own HttpClient.create call for UserApi.
     */
    val limitOfMeMomentsRepository by lazy { LimitOfMeMomentsRepository(HttpClient.create(UserApi::class.java)) }

    val limitOfHeMomentsRepository by lazy { LimitOfHeMomentsRepository(HttpClient.create(UserApi::class.java)) }

    val contactsRepository by lazy {
        // The only repository that also gets a ContactsDatabase, which is constructed together
        // with it on the first read.
        ContactsRepository(HttpClient.create(ContactsApi::class.java), ContactsDatabase())
    }

    val relationshipRepository by lazy { RelationshipRepository(HttpClient.create(ContactsApplyApi::class.java)) }

    val searchRepository by lazy { SearchRepository(HttpClient.create(ContactSearchApi::class.java)) }

    val tagsRepository by lazy { TagsRepository(HttpClient.create(ContactTagApi::class.java)) }

    val groupRepository by lazy { GroupRepository(HttpClient.create(GroupApi::class.java)) }

    @get:JvmName("redPacketRepository")
    val redPacketRepository by lazy { RedPacketRepository(HttpClient.create(RedPacketApi::class.java)) }

    fun getRedPacketRepository() = redPacketRepository

    val receiptRepository by lazy { ReceiptRepository(HttpClient.create(ReceiptApi::class.java)) }

    val transferAccountsRepository by lazy { TransferAccountsRepository(HttpClient.create(TransferApi::class.java)) }

    val paymentRepository by lazy { PaymentRepository(HttpClient.create(PayPasswordApi::class.java)) }

    val bankCardRepository by lazy { BankCardRepository(HttpClient.create(BankCardApi::class.java)) }
}
