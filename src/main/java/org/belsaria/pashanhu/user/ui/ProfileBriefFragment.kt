/*
 * Lets the user edit a free-text introduction and save it through the user repository.
 * onCreateView finds the edit box and the length label. initView then fills them from the hosting
 * activity's intent extras and attaches a watcher that keeps the count current. Choosing the
 * MENU_SAVE toolbar item runs submit, which sends the text under the "introduction" key off the
 * main thread and finishes the activity on success. Pending requests sit in a CompositeDisposable
 * that onDestroy disposes.
 */
package org.belsaria.pashanhu.user.ui

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.belsaria.pashanhu.common.api.ExceptionAction
import org.belsaria.pashanhu.common.data.model.UserProfile
import org.belsaria.pashanhu.common.ui.fragment.NativePage
import org.belsaria.pashanhu.servicehub.components.LoginComponentService
import org.belsaria.pashanhu.servicehub.core.ServiceHub
import org.belsaria.pashanhu.user.R
import org.belsaria.pashanhu.user.data.UserRepository

class ProfileBriefFragment : NativePage() {

    private var mEditV: EditText? = null
    private var mLengthV: TextView? = null

    private val mCompositeDisposable = CompositeDisposable()
    private var mProfile: UserProfile? = null
    private var title: String? = null

    override fun getContentLayout(): Int = R.layout.fragment_profile_brief

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        // Both views must be looked up before initView runs, because initView dereferences them
        // with !!.
        mEditV = root!!.findViewById(R.id.content_edittext)
        mLengthV = root.findViewById(R.id.text_length)
        setHasOptionsMenu(true)
        initView()
        return root
    }

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        // The item is identified by MENU_SAVE, which onToolbarMenuSelected matches to call submit;
        // it is always shown as an action rather than in the overflow menu.
        toolbar.menu.add(0, MENU_SAVE, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onToolbarMenuSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_SAVE) {
            submit()
            return true
        }
        // Any other item falls through to NativePage's own handling.
        return super.onToolbarMenuSelected(item)
    }

    private fun initView() {
        // The login component is fetched from ServiceHub by its interface class and cast, so the
        // current user's profile can be read.
        val loginComponentService = ServiceHub.getInstance().getComponentService(LoginComponentService::class.java) as LoginComponentService
        val user = loginComponentService.currentUser
        mProfile = user.getProfile()

        activity!!.intent.let { intent ->
            title = intent.getStringExtra("title")
            val hint = intent.getStringExtra("placeholder")
            val content = intent.getStringExtra("value")

            mEditV!!.hint = hint

            // Only a non-empty "value" extra is copied in, with the caret moved to its end; a
            // 12-character value shows "12/140". With no value, the label keeps its layout text
            // until the first edit.
            if (!TextUtils.isEmpty(content)) {
                mEditV!!.setText(content)
                mEditV!!.setSelection(content.length)
                mLengthV!!.text = content.length.toString() + "/140"
            }
        }

        mEditV!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // The count is recomputed from the whole text after every change, so pasting and
                // deleting both stay correct; deleting 3 characters from 12 shows "9/140".
                mLengthV!!.text = s.toString().length.toString() + "/140"
            }
        })
    }

    private fun submit() {
        val content = mEditV!!.text.toString()
        // An empty box only shows a toast, and no request is sent.
        if (content == null || content.length == 0) {
            Toast.makeText(activity, "请填写内容～～", Toast.LENGTH_LONG).show()
            return
        }

        val params = JSONObject()
        params["introduction"] = content
        // The update runs on the IO scheduler and its result comes back on the main thread, where
        // finishing the activity is allowed; errors go to ExceptionAction.
        val disposable = UserRepository.getInstance().updateProfile(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { result -> activity!!.finish() }, ExceptionAction())
        // The subscription is kept so that onDestroy can cancel it.
        mCompositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        // Disposing cancels an update still in flight, so its callback cannot finish the activity
        // after this fragment is gone.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The title is set again on every resume, not just once at creation.
        updateTitle("个人简介")
    }

    companion object {
        private var MENU_SAVE = 1
    }
}
