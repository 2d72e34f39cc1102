/*
 * Wraps one lazily created HealthConnectClient for three jobs: checking permissions, revoking them
 * and reading steps. hasAllPermissions checks the SDK status before it touches the client, so a
 * device without Health Connect gets false. readSteps walks every result page of a fixed window
 * ending now.
 */
package helpers

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.temporal.ChronoUnit

/**
 * The Health Connect steps reader of ConnectedAppsActivity: the read permission for steps, the
 * permission check and revoke, and the step records of the last [SYNC_DAYS] days.
 */
class HealthClient(private val context: Context) {

    /**
     * Created on first use; getOrCreate throws when Health Connect is unavailable, which is why
     * hasAllPermissions checks getSdkStatus first.
     */
    private val client: HealthConnectClient by lazy { HealthConnectClient.getOrCreate(context) }

    /** The permissions the screen asks for: reading steps. */
    val permissions: Set<String> = setOf(HealthPermission.getReadPermission(StepsRecord::class))

    /** False as well when Health Connect is not installed or not available on this device. */
    suspend fun hasAllPermissions(permissions: Set<String>): Boolean {
        if (HealthConnectClient.getSdkStatus(context) != HealthConnectClient.SDK_AVAILABLE) {
            return false
        }
        return client.permissionController.getGrantedPermissions().containsAll(permissions)
    }

    /** Revokes every permission of the app; returns at once, the revoke runs in a coroutine. */
    fun revokeAllPermissions() {
        // A new scope is made on each call and is not tied to any lifecycle, so the revoke goes on
        // after the screen closes. Failures are only printed.
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            try {
                client.permissionController.revokeAllPermissions()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Every step record that ends in the last [SYNC_DAYS] days, all pages. Throws when Health
     * Connect is unavailable or the permission is missing.
     */
    suspend fun readSteps(): List<StepsRecord> {
        val end = Instant.now()
        // The window is fixed once, so every page asks for the same range, for example the 30 days
        // up to the moment the call began.
        val start = end.minus(SYNC_DAYS, ChronoUnit.DAYS)
        val records = ArrayList<StepsRecord>()
        var pageToken: String? = null
        // Each readRecords call returns one page and a token for the next; a null token means the
        // last page has been added.
        do {
            val response = client.readRecords(
                ReadRecordsRequest(
                    recordType = StepsRecord::class,
                    timeRangeFilter = TimeRangeFilter.between(start, end),
                    pageToken = pageToken
                )
            )
            records.addAll(response.records)
            pageToken = response.pageToken
        } while (pageToken != null)
        return records
    }

    companion object {
        /**
         * In days, used with ChronoUnit.DAYS.
         */
        const val SYNC_DAYS = 30L
    }
}
