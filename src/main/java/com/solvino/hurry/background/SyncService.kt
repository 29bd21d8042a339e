/*
 * Runs a Google Drive sync as a background job through JobScheduler. scheduleSync registers a
 * persisted daily job that runs only when the sync preference is on and the device is charging,
 * idle and online. When the job starts, onStartJob injects its collaborators and signs in silently
 * with the Drive scope. Once sign-in completes, it builds a Drive client from that account and
 * hands it to the data source, then runs the sync manager. The job stays open until the sync
 * result or an exception reaches jobFinished.
 */
package com.solvino.hurry.background

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.HttpTransport
import com.google.api.client.json.JsonFactory
import com.google.api.services.drive.Drive
import com.solvino.hurry.model.sync.DataSource
import com.solvino.hurry.model.sync.DriveDataSource
import com.solvino.hurry.model.sync.SyncManager
import com.solvino.hurry.utils.App
import com.solvino.hurry.utils.FileLogger
import com.solvino.hurry.utils.Prefs
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Job created by the JobScheduler to be ran in the background,
 * which then syncs the data.
 */
class SyncService : JobService() {

    /**
     * These are injected in onStartJob; googleSignInClient is replaced there with a client built
     * for the Drive scope.
     */
    lateinit var sync: DataSource
    lateinit var titanic: SyncManager
    lateinit var logger: FileLogger
    lateinit var googleSignInClient: GoogleSignInClient
    lateinit var httpTransport: HttpTransport
    lateinit var jsonFactory: JsonFactory

    companion object {
        private val TAG = "sync"
        fun scheduleSync(context: Context) {
            if (Prefs.INSTANCE.isEnabled(context, Prefs.INSTANCE.sync)) {
                (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(
                        JobInfo.Builder(TAG.hashCode(), ComponentName(context, SyncService::class.java))
                                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                                .setRequiresCharging(true)
                                .setRequiresDeviceIdle(true)
                                .setPeriodic(TimeUnit.HOURS.toMillis(24))
                                .setPersisted(true)
                                .build()
                )
            }
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        App.appComponentLazy.value.component.build().inject(this)

        logger.log("Background sync started")

        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(com.google.android.gms.common.api.Scope(DriveDataSource.driveScope))
                .requestEmail()
                .build()
        // Silent sign-in reuses the account already signed in, without showing any UI.
        googleSignInClient = GoogleSignIn.getClient(this, signInOptions)
        googleSignInClient.silentSignIn().addOnCompleteListener {
            try {
                val credential = GoogleAccountCredential
                        .usingOAuth2(this, Collections.singleton(DriveDataSource.driveScope))
                // Reading the result of a failed sign-in task throws, which sends control to the
                // catch block and reschedules the job.
                credential.selectedAccountName = it.result?.account?.name
                sync.setDrive(Drive.Builder(httpTransport, jsonFactory, credential)
                        .setRootUrl(DriveDataSource.getRootUrl())
                        .build()
                )
                titanic.startSync(sync, {
                    logger.logHook("Background sync success = $it")
                    // The second argument asks JobScheduler to retry, so any result other than
                    // SUCCESS requests a reschedule.
                    jobFinished(params, it != SyncManager.Result.SUCCESS)
                }, true)
            } catch (e: Exception) {
                e.printStackTrace()
                jobFinished(params, true)
            }
        }

        // need to return true because syncing is going to be async
        return true
    }

    /**
     * Returning true asks the system to reschedule the job if it is stopped before it calls
     * jobFinished.
     */
    override fun onStopJob(parameters: JobParameters?) = true
}
