/*
 * Builds the report form in code on top of a TWXReportAProblemViewModel, which is made in each
 * onCreateView and starts from the last e-mail stored in TWXPreferences. Each input field sends
 * its text to the view model's TextWatcher and shows the error field the view model keeps for it.
 * The errors, the call error and the loading flag are observed, and each change is posted to the
 * view's thread. The report button only calls sendProblemReport.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXReportAProblemViewModel
import com.google.android.material.textfield.TextInputEditText

/**
 * Report a problem (fragment 1): the e-mail address (at first the last one a report was sent
 * with), for reviewers the support ticket, and the description, each with its error; the report
 * button sends the report with the log.
 */
class TWXReportAProblemFragment : TWXBaseFragment() {

    /**
     * Back is never handled here, so the host decides what back does.
     */
    override fun getFragmentType(): FragmentType = FragmentType.REPORT_A_PROBLEM

    override fun onBackPressed(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val vm = TWXReportAProblemViewModel(project, requireActivity(), TWXPreferences.lastReportAProblemEmail(requireActivity()), null, null, switcher)
        switcher.updateTitle(getString(R.string.report_a_problem_report_button_title))
        val list = newList()
        // Only the e-mail field gets starting text, taken from the view model. The other fields
        // start empty.
        input(list, R.string.report_a_problem_email, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, vm.emailListener, vm.emailError, vm.email.get())
        // The support ticket field exists only for reviewers and opens a numeric keyboard.
        if (vm.isReviewer()) {
            input(list, R.string.report_a_problem_support_ticket_id, InputType.TYPE_CLASS_NUMBER, vm.supportIdListener, vm.supportIdError)
        }
        input(list, R.string.report_a_problem_description, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE, vm.descriptionListener, vm.descriptionError)
        // Starts empty and is filled only when callError changes.
        val callError = addText(list, null)
        vm.callError.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // Posted because the change may come from another thread, and the text must be set
                // on the view's thread.
                callError.post { callError.text = vm.callError.get() }
            }
        })
        val progress = ProgressBar(requireContext())
        list.addView(progress)
        // The spinner shows while callLoading is set.
        showWhile(progress, vm.callLoading)
        addButton(list, getString(R.string.report_a_problem_report_button_title)) { vm.sendProblemReport() }
        return list.parent as View
    }

    /**
     * Fields appear in the order this method is called: e-mail, ticket, description. text defaults
     * to null, which leaves the field empty.
     */
    private fun input(list: ViewGroup, hint: Int, type: Int, listener: android.text.TextWatcher, error: ObservableField<String>, text: String? = null) {
        val edit = TextInputEditText(requireContext())
        edit.setHint(hint)
        edit.inputType = type
        edit.setText(text)
        TWXReportAProblemViewModel.setInputListener(edit, listener)
        error.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // Each change of the error field is applied through the view model's setError on
                // the edit's thread.
                edit.post { TWXReportAProblemViewModel.setError(edit, error.get()) }
            }
        })
        list.addView(edit)
    }
}
