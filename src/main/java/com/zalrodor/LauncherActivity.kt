/*
 * Hosts a launcher fragment in its own task, themed dark or light from an intent extra, and
 * reports its lifecycle to an optional service controller. The companion's start methods only
 * launch when a static running flag is clear. The flag is set right after startActivity and
 * cleared in onDestroy, so repeat starts are refused until the activity is destroyed. Activity
 * results are passed down the fragment tree by hand.
 */
package com.zalrodor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import q7.LauncherFragment
import service.ServiceStatus
import u6.Themes
import util.ServiceLocator

class LauncherActivity : AppCompatActivity() {

    /**
     * Walks the fragments depth first, recursing into each fragment's child fragments before
     * calling that fragment's own onActivityResult. Nested children therefore get the result
     * before their parent. By default it starts from this activity's top-level fragments.
     */
    fun dispatchActivityResult(
        fragments: List<Fragment> = supportFragmentManager.fragments,
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        fragments.forEach {
            if (it.childFragmentManager.fragments.isNotEmpty()) {
                dispatchActivityResult(it.childFragmentManager.fragments, requestCode, resultCode, intent)
            }
            it.onActivityResult(requestCode, resultCode, intent)
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Named arguments are needed here because the first parameter is the defaulted fragment
        // list.
        dispatchActivityResult(requestCode = requestCode, resultCode = resultCode, intent = data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only MODE_NIGHT_YES picks the dark theme. A missing extra defaults to MODE_NIGHT_NO, so
        // it gets the light theme, as does any other mode value.
        setTheme(
            if (intent.getIntExtra(
                    "EXTRA_NIGHT_MODE",
                    AppCompatDelegate.MODE_NIGHT_NO
                ) == AppCompatDelegate.MODE_NIGHT_YES
            ) {
                Themes.AppTheme_Dark
            } else {
                Themes.AppTheme_Light
            }
        )

        // A recreated instance, such as after a configuration change, finishes at once instead of
        // showing the fragment a second time. Its onDestroy then clears the running flag.
        if (savedInstanceState != null) {
            finish()
            return
        }

        LauncherFragment().also {
            // All launch extras become the fragment's arguments.
            it.arguments = intent.extras
            it.show(this.supportFragmentManager)
        }
        // With no controller registered, no event is sent.
        ServiceLocator.serviceController?.dispatchServiceEvent(ServiceStatus.SERVICE_INITIALIZED)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the flag lets startWithExtras launch again.
        isRunning = false
        ServiceLocator.serviceController?.dispatchServiceClosed()
    }

    companion object {
        /**
         * Static, so one flag is shared by every instance and caller in the process.
         */
        private var isRunning: Boolean = false

        fun isRunning(): Boolean {
            return isRunning
        }

        fun start(context: Context) {
            startWithExtras(context, null)
        }

        private fun setRunningState(state: Boolean) {
            isRunning = state
        }

        fun startWithExtras(context: Context, extras: Bundle?) {
            // While the flag is set, the caller gets SERVICE_ALREADY_RUNNING and no new activity
            // is started.
            if (isRunning()) {
                ServiceLocator.serviceController?.dispatchServiceEvent(ServiceStatus.SERVICE_ALREADY_RUNNING)
                return
            }
            val intent = Intent(context, LauncherActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // NEW_TASK lets a non-Activity context, such as the application context, start the
                // activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                extras?.also {
                    putExtras(it)
                }
            }
            context.startActivity(intent)
            // startActivity returns before the activity exists, so the flag marks a launch that
            // was requested, not one that has been created.
            setRunningState(true)
        }
    }
}
