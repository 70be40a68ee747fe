/*
 * Edits one profile field, chosen by the caller. The activity's intent gives the title,
 * placeholder and initial value as extras, and the "key" query parameter of its data URI names the
 * field. initView fills the title and edit box from the extras. The MENU_SAVE toolbar item calls
 * submit, which puts the text in a JSON object under that key and sends it with
 * UserRepository.updateProfile. On success the activity finishes; on failure a toast shows the
 * error message. onDestroy disposes pending requests.
 */
package org.belsaria.pashanhu.user.ui

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.NonNull
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.belsaria.pashanhu.common.api.ExceptionAction
import org.belsaria.pashanhu.common.ui.fragment.NativePage
import org.belsaria.pashanhu.user.R
import org.belsaria.pashanhu.user.data.UserRepository

class ProfileEditFragment : NativePage() {

    private var mEditV: EditText? = null

    private val mCompositeDisposable = CompositeDisposable()
    private var title: String? = null
    private var hint: String? = null
    private var content: String? = null

    override fun getContentLayout(): Int = R.layout.fragment_profile_edit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        // The edit box must be found before initView, which writes its hint and text.
        mEditV = root!!.findViewById(R.id.content_edittext)
        setHasOptionsMenu(true)
        initView()
        return root
    }

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        toolbar.menu.add(0, MENU_SAVE, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onToolbarMenuSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_SAVE) {
            submit()
            return true
        }
        return super.onToolbarMenuSelected(item)
    }

    private fun submit() {
        val content = mEditV!!.text.toString()
        // An empty box only shows a toast, and nothing is sent.
        if (content == null || content.length == 0) {
            Toast.makeText(activity, "请填写内容～～", Toast.LENGTH_LONG).show()
            return
        }

        val params = JSONObject()
        // The activity must be started with a data URI, because it is dereferenced with !!. For
        // example, a URI ending in "?key=nickname" stores the text under "nickname".
        val uri = activity!!.intent.data
        var key: String? = null
        // The parameter is read only when the URI actually carries it.
        if (uri!!.queryParameterNames.contains("key")) {
            key = uri.getQueryParameter("key")
        }

        params[key] = content
        // The request runs on the IO scheduler and is observed on the main thread, so finishing
        // the activity and showing toasts happen on the UI thread.
        val disposable = UserRepository.getInstance().updateProfile(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { result -> activity!!.finish() }, object : ExceptionAction(activity) {
                    @Throws(Exception::class)
                    override fun accept(@NonNull throwable: Throwable) {
                        Toast.makeText(activity, "修改失败: " + throwable.message, Toast.LENGTH_LONG).show()
                    }
                })
        // The subscription is tracked so that onDestroy can cancel it.
        mCompositeDisposable.add(disposable)
    }

    fun initView() {
        activity!!.intent.let { intent ->
            title = intent.getStringExtra("title")
            hint = intent.getStringExtra("placeholder")
            content = intent.getStringExtra("value")
            // Here the title comes from the "title" extra and is set once, when the view is
            // created.
            updateTitle(title)
            mEditV!!.hint = hint
            // Only a non-empty value is copied in, and the caret is moved to its end.
            if (!TextUtils.isEmpty(content)) {
                mEditV!!.setText(content)
                mEditV!!.setSelection(content!!.length)
            }
        }
    }

    override fun onDestroy() {
        // Disposing stops an in-flight update from finishing the activity after this fragment is
        // destroyed.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }

    companion object {
        private var MENU_SAVE = 1
    }
}
