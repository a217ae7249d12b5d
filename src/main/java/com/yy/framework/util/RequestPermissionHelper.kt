/*
 * Runs a runtime-permission request for an Activity or a Fragment and reports the outcome through
 * a PermissionCallback. requestPermissions calls back at once if everything is granted, otherwise
 * asks the system and sets state 2. The host must forward onRequestPermissionsResult and
 * onActivityResult here. If any denied permission has no rationale, a dialog offers the app
 * settings screen (state 3), and the grants are checked again on return. Each finishing path sets
 * the callback to null.
 */
package com.yy.framework.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.yy.commonutil.system.RuntimeContext
import com.yy.framework.R

import tv.athena.klog.api.KLog

class RequestPermissionHelper {

    companion object {

        /**
         * Each result handler acts only on its own code: 1202 for the system request, 1203 for the
         * return from settings.
         */
        private const val REQUEST_PERMISSIONS_CODE = 1202
        private const val REQUEST_MANUAL_CODE = 1203

        @Retention(
            AnnotationRetention.RUNTIME
        )
        annotation class Step

    }

    /**
     * Cleared on each request. It holds only refused permissions with no rationale; any of them
     * sends the user to the settings screen.
     */
    private val forbiddenPermissions = arrayListOf<String>() //被永久拒绝授权的权限列表
    /**
     * Kept so onActivityResult can check the whole requested set again.
     */
    private var requestedPermissions = listOf<String>()

    private val host: PermissionHost
    private var callback: PermissionCallback? = null
    /**
     * The result handlers act only in state 2 and state 3, so late or stray results are ignored.
     */
    @Step
    private var state = 1
    //1:默认未授权
    //2:已发起权限申请
    //3:已发起手动授权
    //4:完成状态

    constructor(activity: Activity) {
        host = PermissionHost(activity)
    }

    constructor(fragment: Fragment) {
        host = PermissionHost(fragment)
    }

    fun requestPermissions(cb: PermissionCallback, vararg permissions: String) {
        // An empty request returns without calling the callback or changing state.
        if (permissions.isEmpty()) {
            return
        }
        KLog.info(
            "RequestPermissionHelper",
            "RequestPermissions " + permissions.contentToString()
        )
        this.callback = cb
        forbiddenPermissions.clear()
        requestedPermissions = permissions.toList()
        // 已获授权
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasAllPermissions(permissions.toList()))) {
            this.callback?.hasPermission()
            this.callback = null
            return
        }
        host.requestPermissions(arrayOf(*permissions), REQUEST_PERMISSIONS_CODE)
        this.state = 2
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode != REQUEST_PERMISSIONS_CODE || state != 2) {
            //权限请求结果无关 或 不处于权限请求状态
            return
        }
        if (allGranted(
                grantResults
            )
        ) {
            //所有权限获得
            KLog.info(
                "RequestPermissionHelper",
                "onRequestPermissionsResult Permission All Granted!"
            )
            this.callback?.hasPermission()
            this.callback = null
            state = 4
            return
        }
        // A permission counts as permanently refused when it is not granted and no rationale is
        // offered. getOrNull treats a missing grant entry as not granted.
        for ((index, permission) in permissions.withIndex()) {
            if (grantResults.getOrNull(index) != PackageManager.PERMISSION_GRANTED &&
                !host.shouldShowRationale(permission)
            ) {
                //被永久拒绝 寻找并收集所有被永久拒绝的权限
                forbiddenPermissions.add(permission)
            }
        }
        if (forbiddenPermissions.isNotEmpty()) {
            //有权限被永久拒绝
            KLog.info(
                "RequestPermissionHelper",
                "onRequestPermissionsResult Forbidden! $forbiddenPermissions"
            )
            showManualSettingsDialog()
            state = 3
            return
        }
        //权限未全部通过 也没有权限被永久禁止，即用户没有打钩且拒绝了权限获取，无操作
        KLog.info("RequestPermissionHelper", "Some Permission had Forbidden!")
        // Denied, but the prompt can still be shown again, so the result is just reported as a
        // refusal.
        this.callback?.noPermission()
        this.callback = null
        this.state = 4
    }

    /**
     * The dialog cannot be cancelled, so one button must be picked. Confirm opens this app's
     * details page with request code 1203, and the outcome arrives in onActivityResult. Cancel
     * reports noPermission and finishes.
     */
    fun showManualSettingsDialog() {
        val context: Context = host.getContext()
        val builder = AlertDialog.Builder(host.getContext())
        builder.setMessage(context.resources.getString(R.string.go_permission_setting))
            .setCancelable(false).setPositiveButton(
                context.resources.getString(R.string.confirm)
            ) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts(
                    "package", context.packageName, null
                )
                host.startActivityForResult(intent, REQUEST_MANUAL_CODE)
            }.setNegativeButton(context.resources.getString(R.string.cancel)) { _, _ ->
                KLog.info(
                    "RequestPermissionHelper",
                    "showManualSettingsDialog Cancel!"
                )
                this.callback?.noPermission()
                this.callback = null
                state = 4
            }
        builder.create().show()
    }

    /**
     * An empty array counts as not granted, so the caller then goes on to the per-permission loop.
     */
    private fun allGranted(grantResults: IntArray): Boolean {
        if (grantResults.isEmpty()) {
            return false
        }
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // resultCode and data are ignored, because the outcome is read back from the current grant
        // state.
        if (requestCode != REQUEST_MANUAL_CODE || state != 3) {
            return
        }
        // Every requested permission is checked again here, not only the permanently refused ones.
        if (hasAllPermissions(requestedPermissions)){
            this.callback?.hasPermission()
        }else{
            this.callback?.noPermission()
        }
        this.state = 4
        this.callback = null
    }


    /**
     * Checks against the application context. An empty list yields true.
     */
    fun hasAllPermissions(permissions: List<String>): Boolean {
        for (permission in permissions) {
            val result =
                ContextCompat.checkSelfPermission(RuntimeContext.getAppContext(), permission)
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Each constructor sets only one of activity and fragment. Every method uses activity when it
     * is set and falls back to fragment otherwise.
     */
    class PermissionHost {
        private var activity: Activity? = null
        private var fragment: Fragment? = null

        constructor(host: Activity) {
            activity = host
        }

        constructor(fragment: Fragment) {
            this.fragment = fragment
        }

        /**
         * A fragment without an activity falls back to the application context.
         */
        fun getContext(): Context {
            return if (activity != null) {
                activity!!
            } else fragment!!.activity ?: RuntimeContext.getAppContext()
        }

        /**
         * Below M there is no rationale, so false is returned, which makes the caller treat any
         * denial as permanent.
         */
        fun shouldShowRationale(permission: String): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return false
            }
            return if (activity != null) {
                activity!!.shouldShowRequestPermissionRationale(permission)
            } else {
                fragment!!.shouldShowRequestPermissionRationale(permission)
            }
        }

        fun requestPermissions(permissions: Array<String>, requestCode: Int) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return
            }
            if (activity != null) {
                activity!!.requestPermissions(permissions, requestCode)
            } else {
                fragment!!.requestPermissions(permissions, requestCode)
            }
        }

        fun startActivityForResult(intent: Intent, requestCode: Int) {
            if (activity != null) {
                activity!!.startActivityForResult(intent, requestCode)
            } else {
                fragment!!.startActivityForResult(intent, requestCode)
            }
        }
    }
}
