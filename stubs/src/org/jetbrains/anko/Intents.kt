// Stand-in for the two Anko helpers the app uses (anko, not served by any registry here): start
// an activity or a service of the given class from a Context.
package org.jetbrains.anko

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent

inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))

inline fun <reified T : Service> Context.startService() = startService(Intent(this, T::class.java))
