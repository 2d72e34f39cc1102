/*
 * Shows the Health Connect link screen and syncs step counts into the local database. On each
 * resume, manageHealthConnect checks whether HealthClient holds every required permission and
 * wires the two buttons either to sync and disconnect or to a permission request. The result from
 * the launcher registered in onCreate takes the same branches. A sync shows a non-cancellable
 * loading dialog, reads step records, totals them per local day through updateStepItems and saves
 * them through LifestyleDatabase, then a main-looper handler stamps the sync date and closes the
 * dialog. The stored sync date is the shared state behind the last-sync label, which is shown only
 * when formatSyncTime yields non-empty text.
 */
package com.syrarex.lifestyle.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.records.StepsRecord

import com.syrarex.lifestyle.R
import com.syrarex.lifestyle.Model.StepItem

import helpers.HealthClient
import app.database.LifestyleDatabase

import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Holds view references found in onCreate; several methods dereference lastSyncText with !!, so
 * they must run only after setContentView and the lookups there.
 */
class ConnectedAppsActivity : AppCompatActivity() {

    private var mealText: TextView? = null
    var lastSyncText: TextView? = null
    var healthButton: TextView? = null
    var disconnectHealthButton: TextView? = null
    private var healthConnectTitle: TextView? = null
    private var healthConnectText: TextView? = null
    private var backButton: ImageView? = null

    private var alertTitle: TextView? = null
    private var loadingDialogBuilder: AlertDialog.Builder? = null
    var loadingDialog: AlertDialog? = null

    private var typeface: Typeface? = null

    /**
     * Created in onCreate; the null-safe calls on it skip saving, stamping and clearing if it is
     * unset.
     */
    var syncHelper: LifestyleDatabase? = null

    /**
     * Built on first access, which happens in onCreate when the required permission set is read.
     */
    val healthClient: HealthClient by lazy {
        HealthClient(this)
    }

    /**
     * Registered in onCreate, since activity result launchers must be registered before the
     * activity starts; launching it delivers the granted set to onPermissionsResult.
     */
    var permissionLauncher: ActivityResultLauncher<Set<String>>? = null
    private val permissionContract: ActivityResultContract<Set<String>, Set<String>> =
        PermissionController.createRequestPermissionResultContract()


    var isConnected: Boolean = false

    // Set briefly after a permission request; a denial arriving meanwhile opens the Health Connect settings
    var pendingSettings: Boolean = false

    private var stepItems: ArrayList<StepItem> = arrayListOf()
    private var lastSyncLabel: String? = null

    /**
     * Builds a new dialog from the loading layout on each call and makes it non-cancellable, so
     * back presses and outside taps do not close it and only the sync handler dismisses it; the
     * transparent background is set after show, and the title is set on the inflated view.
     */
    fun showLoadingDialog() {
        val inflater = LayoutInflater.from(this);
        val view = inflater.inflate(R.layout.alert_loading_layout, null);

        loadingDialogBuilder = AlertDialog.Builder(this)
        loadingDialogBuilder!!.setView(view)

        loadingDialogBuilder?.setCancelable(false)

        loadingDialog = loadingDialogBuilder?.create()
        loadingDialog?.show()

        if (this.loadingDialog != null) {
            loadingDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        }

        alertTitle = view.findViewById(R.id.alert_title)
        alertTitle?.text = getString(R.string.syncing_health)
    }

    /**
     * Clears the stored sync date as well as hiding the label, so the label stays hidden after a
     * disconnect until a later sync stamps a new date.
     */
    fun hideLastSync() {
        syncHelper?.clearConnectedAppsSyncDate()
        lastSyncText!!.visibility = View.GONE
    }

    fun formatSyncTime(date: String?): String {
        var lastSync = ""
        // An empty date means nothing is shown: the empty result makes updateLastSyncLabel hide
        // the label.
        if (date.equals("")) {
            return ""
        }
        val cal = Calendar.getInstance()
        val format = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")

        try {
            // The text is the local wall-clock time that updateConnectedAppSyncDate stored, parsed
            // in the default zone; if parsing fails, cal keeps the current time.
            val convertedDate: Date = format.parse(date)!!
            cal.time = convertedDate
        } catch (e: ParseException) {
        }

        val day = cal[Calendar.DATE]
        val month = cal[Calendar.MONTH]
        val hour = cal[Calendar.HOUR_OF_DAY]
        val minute = cal[Calendar.MINUTE]

        // Calendar months are zero-based, so index 0 maps to Jan and 11 to Dec.
        when (month) {
            0 -> {
                lastSync = "Jan"; }
            1 ->{
                lastSync = "Feb"; }
            2 -> {
                lastSync = "Mar"; }
            3 -> {
                lastSync = "Apr"; }
            4 -> {
                lastSync = "May"; }
            5 -> {
                lastSync = "Jun"; }
            6 -> {
                lastSync = "Jul"; }
            7 -> {
                lastSync = "Aug"; }
            8 -> {
                lastSync = "Sep"; }
            9 -> {
                lastSync = "Oct"; }
            10 -> {
                lastSync = "Nov";}
            11 ->{
                lastSync = "Dec";
            }
        }

        // Minutes are zero-padded; day 3, month index 1 and 10:05 give "3 Feb 10:05". (The first
        // commit left them unpadded: "3 Feb 10:5".)
        return "$day $lastSync $hour:${String.format(Locale.US, "%02d", minute)}"
    }

    /**
     * Totals step counts per local calendar day of each record's end time, so a record spanning
     * midnight counts wholly on the day it ends; two records ending on the same day with 1200 and
     * 800 steps yield one item of 2000.
     */
    fun updateStepItems(stepsRecords: List<StepsRecord>) {
        val dateCounts = HashMap<String, Int>()


        for (index in stepsRecords.indices) {
            val zonedEndTime = stepsRecords[index].endTime.atZone(ZoneId.systemDefault()).toLocalDate()
            // Keys take the form yyyy-MM-dd with zero-padded month and day, so month 3 and day 7
            // become 03 and 07; the identical key is rebuilt for the write below.
            val previousCount = dateCounts.getOrDefault(
                "${zonedEndTime.year}-${String.format(Locale.US,"%02d", zonedEndTime.monthValue)}-${String.format(Locale.US,"%02d", zonedEndTime.dayOfMonth)}",
                0
            )

            dateCounts[
                "${zonedEndTime.year}-${String.format(Locale.US,"%02d", zonedEndTime.monthValue)}-${String.format(Locale.US,"%02d", zonedEndTime.dayOfMonth)}"
            ] = previousCount + stepsRecords[index].count.toInt()
        }

        // The list is replaced rather than appended to, and its order follows the HashMap's
        // iteration, so items are not sorted by date.
        stepItems = arrayListOf()

        for (key in dateCounts.keys) {
            val stepItem = StepItem(key, (dateCounts[key]!!))
            stepItems.add(stepItem)
        }
        // Nothing is saved when no records were read.
        if (stepItems.isNotEmpty()) {
            syncHelper?.saveSteps(stepItems)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connected_apps)

        // Set screen orientation to portrait
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // The check skips only API level 26, where the portrait lock is not requested.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Initialize views
        mealText = findViewById(R.id.meal_txt)
        lastSyncText = findViewById(R.id.last_sync_txt)
        healthButton = findViewById(R.id.health_btn)
        disconnectHealthButton = findViewById(R.id.dis_health_btn)
        healthConnectTitle = findViewById(R.id.health_connect_title)
        healthConnectText = findViewById(R.id.health_connect_txt)
        backButton = findViewById(R.id.back_btn)

        typeface = ResourcesCompat.getFont(this, R.font.bold)

        mealText?.typeface = typeface
        lastSyncText?.typeface = typeface
        healthConnectTitle?.typeface = typeface
        healthButton?.typeface = typeface
        disconnectHealthButton?.typeface = typeface

        syncHelper = LifestyleDatabase(this)
        backButton?.setOnClickListener(::onBackClicked)

        // Create a ActivityResultLauncher to handle the result of permission requests
        val requiredPermissions = healthClient.permissions
        // The lambda captures the permission set read here, so every result is checked against
        // that set.
        permissionLauncher = registerForActivityResult(permissionContract) { granted: Set<String> ->
            onPermissionsResult(requiredPermissions, granted)
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    /**
     * Runs the permission check on every resume, so changes made in Health Connect settings while
     * away show up when the user returns.
     */
    override fun onResume() {
        manageHealthConnect(healthClient.permissions)
        super.onResume()
    }

    /**
     * When every required permission was granted, the buttons switch to their connected roles and
     * a sync starts at once; otherwise the label hides, and the settings screen opens only if the
     * result arrived while pendingSettings was still set.
     */
    private fun onPermissionsResult(requiredPermissions: Set<String>, granted: Set<String>) {
        if (granted.containsAll(requiredPermissions)) {
            // All permissions granted, you can now interact with the health information

            healthButton?.text = getString(R.string.health_connect_btn0)
            disconnectHealthButton?.visibility = View.VISIBLE
            disconnectHealthButton?.setOnClickListener { onRequestPermissionClicked(requiredPermissions, it) }
            healthButton?.setOnClickListener(::onSyncClicked)

            syncPeriodSteps()
        } else {
            lastSyncText?.visibility = View.GONE
            if (pendingSettings) {
                startActivity(Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS))
            }
        }
    }

    /**
     * Revokes all permissions and reruns manageHealthConnect, which then finds them missing and
     * restores the connect state; the view parameter is not used.
     */
    private fun onRequestPermissionClicked(requiredPermissions: Set<String>, it: View) {
        healthClient.revokeAllPermissions()
        lastSyncText?.visibility = View.GONE
        manageHealthConnect(requiredPermissions)
    }

    /**
     * Checks permissions in a main-dispatcher coroutine; because launch dispatches rather than
     * running the body at once, the updateLastSyncLabel call after it runs first, and the
     * coroutine may then hide the label when permissions are missing.
     */
    fun manageHealthConnect(requiredPermissions: Set<String>) {
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            isConnected = healthClient.hasAllPermissions(requiredPermissions)
            if (isConnected) {
                // Health Connect permissions are granted, show disconnect button and last sync time
                healthButton?.text = getString(R.string.health_connect_btn0)
                disconnectHealthButton?.visibility = View.VISIBLE
                updateLastSyncLabel()
                // The disconnect path resets the screen directly instead of rechecking: it
                // revokes, hides the label, clears the stored date and rewires the main button to
                // request permissions.
                disconnectHealthButton?.setOnClickListener {
                    healthClient.revokeAllPermissions()
                    healthButton?.text = getString(R.string.health_connect_btn)
                    disconnectHealthButton?.visibility = View.GONE
                    lastSyncText?.visibility = View.GONE
                    hideLastSync()
                    isConnected = false
                    healthButton?.setOnClickListener {
                        permissionLauncher?.launch(requiredPermissions)
                        pendingSettings = true
                        // The flag stays true for 200 ms after the launch, so only a result
                        // delivered within that window sends the user to settings.
                        Handler().postDelayed({ pendingSettings = false }, 200L)
                    }
                }
                healthButton?.setOnClickListener(::onSyncClicked)
            } else {
                // Health Connect permissions are not granted, show connect button and hide disconnect button
                healthButton?.text = getString(R.string.health_connect_btn)
                disconnectHealthButton?.visibility = View.GONE
                lastSyncText?.visibility = View.GONE
                healthButton?.setOnClickListener {
                    permissionLauncher?.launch(requiredPermissions)
                    pendingSettings = true
                    Handler().postDelayed({ pendingSettings = false }, 200L)
                }
            }
        }
        updateLastSyncLabel()
    }

    private fun onSyncClicked(view: View) {
        syncPeriodSteps()
    }

    /**
     * Each call makes a new scope and handler, and the loading dialog is shown before the read
     * begins, so it covers the whole sync.
     */
    fun syncPeriodSteps() {
        val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        // Finishes the sync on the main thread
        // Message 1: the steps were read and saved, so the sync date is stamped; 0: the read
        // failed, and only the dialog closes.
        val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == 1) {
                    syncHelper?.updateConnectedAppSyncDate()
                    updateLastSyncLabel()
                }
                if (loadingDialog != null) {
                    loadingDialog?.dismiss()
                }
            }
        }
        showLoadingDialog()
        // The read runs in a coroutine on the main dispatcher, and the message goes to the main
        // looper, so the dialog is dismissed and the sync date stamped on the main thread. The
        // message is sent once the read has finished, so the date is stamped after the steps are
        // read.
        Thread {
            coroutineScope.launch {
                // Stays 0 when readSteps, updateStepItems or the save inside it throws, so a
                // failed sync closes the dialog without stamping a date.
                var done = 0
                try {
                    val steps = healthClient.readSteps()
                    updateStepItems(stepsRecords = steps)
                    done = 1
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                handler.obtainMessage(done).sendToTarget()
            }
        }.start()
    }

    /**
     * Reads the stored date and formats it; a non-empty result is shown after the last-sync
     * string, and an empty one hides the label.
     */
    fun updateLastSyncLabel() {
        lastSyncLabel = formatSyncTime(
            date = syncHelper?.getLastAppSyncDate()
        )
        if (lastSyncLabel != "") {
            lastSyncText!!.text = "${getString(R.string.last_sync)} ${lastSyncLabel}"
            lastSyncText!!.visibility = View.VISIBLE
        } else {
            lastSyncText!!.visibility = View.GONE
        }
    }
}
